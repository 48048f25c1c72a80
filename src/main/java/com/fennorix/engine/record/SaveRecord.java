/*
 * Base for a record stored as one binary file per save slot in the game folder. Subclasses supply
 * the file suffix and the stream format. load and save open the file and print any I/O errors
 * instead of throwing them.
 */
package com.fennorix.engine.record;

import com.fennorix.engine.core.Game;
import com.fennorix.engine.core.GameManager;
import com.fennorix.platform.entry.Application;
import com.fennorix.platform.io.FileUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 存档记录基类
 */
public abstract class SaveRecord
{
    protected Game game;
    protected Application application;

    /**
     * Binds to whichever Game GameManager holds now. A Game must already be constructed, or
     * getApplication throws NullPointerException.
     */
    protected SaveRecord()
    {
        game = GameManager.getGame();
        application = game.getApplication();
    }

    /**
     * Returns false if the file is absent or read throws. A read that fails part way may leave
     * fields partly filled.
     */
    public boolean load()
    {
        File file = getFile();
        if (!file.exists()) {
            return false;
        }
        try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
            read(dis);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces any previous contents of the slot's file. I/O errors are printed, not thrown.
     */
    public void save()
    {
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(getFile()))) {
            write(dos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, load and save throw NullPointerException, because getFile needs game.
     */
    public void release()
    {
        game = null;
        application = null;
    }

    /**
     * The name is the slot id plus the suffix, so slot 3 with suffix ".dat" gives "3.dat". The
     * slot is read on every call, so changing it redirects later loads and saves.
     */
    private File getFile()
    {
        return FileUtil.getFile(game.getGameArchiveRecordID() + getFileSuffix());
    }

    protected abstract String getFileSuffix();

    public abstract void read(DataInputStream dis) throws IOException;

    public abstract void write(DataOutputStream dos) throws IOException;
}
