/*
 * Holds the application description, the save slot id and an ordered list of modules for one game.
 * Constructing a Game also makes it the one that GameManager hands out. Modules are initialised as
 * they are added and disposed in the same order. show opens a read-only Swing window on a URL.
 */
package com.fennorix.engine.core;

import com.fennorix.engine.module.GameModule;
import com.fennorix.platform.entry.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * 游戏类
 */
public class Game
{
    private final Application application;
    private final List modules = new ArrayList();
    // 当前存档ID
    private long gameArchiveRecordID;

    /**
     * Registering here means the most recently constructed Game replaces any earlier one in
     * GameManager. SaveRecord instances created afterwards bind to it.
     */
    public Game(Application application)
    {
        this.application = application;
        GameManager.game = this;
    }

    /**
     * init runs right after the module is appended, so state such as the save slot must be set
     * before this call for init to see it.
     */
    public void addModule(GameModule module)
    {
        modules.add(module);
        module.init(this);
    }

    /**
     * Disposes modules in insertion order. The list is not cleared, so a second call disposes them
     * again.
     */
    public void dispose()
    {
        for (int i=0; i<modules.size(); i++) {
            ((GameModule)modules.get(i)).dispose();
        }
    }

    public Application getApplication()
    {
        return application;
    }

    public long getGameArchiveRecordID()
    {
        return gameArchiveRecordID;
    }

    public void setGameArchiveRecordID(long id)
    {
        gameArchiveRecordID = id;
    }

    /**
     * Returns the country code of the default locale, or null if the locale has none. For example,
     * Locale("en") has country "", which gives null.
     */
    public String getIpLocation()
    {
        String country = Locale.getDefault().getCountry();
        return country.length() == 0 ? null : country;
    }

    /**
     * Errors while loading the page or building the window are printed and swallowed. Closing the
     * window disposes only this frame.
     */
    public void show(String url)
    {
        try {
            JEditorPane pane = new JEditorPane(url);
            pane.setEditable(false);
            JFrame frame = new JFrame(application.getAppName());
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.add(new JScrollPane(pane));
            frame.setSize(480, 640);
            frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
