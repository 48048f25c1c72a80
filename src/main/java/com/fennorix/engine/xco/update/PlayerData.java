/*
 * Stores the player's uuid, name, account and password in a save record, reading and writing them
 * in one fixed order. When no saved record loads, load sets empty strings and builds a uuid from
 * the device id and the archive record id. For example, device "dev" with record 3 gives "dev_3".
 */
package com.fennorix.engine.xco.update;

import com.fennorix.engine.record.SaveRecord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 玩家数据类
 */
public final class PlayerData extends SaveRecord
{
    private String uuid;
    private String playerName;
    private String account = "";
    private String password = "";

    public PlayerData()
    {
    }

    @Override
    public void release()
    {
        super.release();

        uuid = null;
        playerName = null;
        account = null;
        password = null;
    }

    @Override
    public boolean load()
    {
        boolean loaded = super.load();
        if (!loaded) {
            playerName = "";
            password = "";
            account = "";
            // The inherited application and game fields supply the parts; the record id is
            // narrowed to int before joining.
            uuid = application.getDeviceId() + "_" + (int) game.getGameArchiveRecordID();
        }
        return loaded;
    }

    public String getUuid()
    {
        return uuid;
    }

    public String getPlayerName()
    {
        return playerName;
    }

    public void setPlayerName(String name)
    {
        playerName = name;
        // Every rename is saved to storage immediately.
        save();
    }

    public String getAccount()
    {
        return account;
    }

    public String getPassword()
    {
        return password;
    }

    @Override
    protected String getFileSuffix()
    {
        return ".v0002.player";
    }

    @Override
    public void read(DataInputStream dis) throws IOException
    {
        // Must match the order used in write below.
        uuid = dis.readUTF();
        playerName = dis.readUTF();
        account = dis.readUTF();
        password = dis.readUTF();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException
    {
        // writeUTF rejects null, so all four fields must be set when writing; release sets them to
        // null.
        dos.writeUTF(uuid);
        dos.writeUTF(playerName);
        dos.writeUTF(account);
        dos.writeUTF(password);
    }
}
