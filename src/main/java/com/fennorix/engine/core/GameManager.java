/*
 * Static access to the last constructed Game, which is null until one is constructed.
 */
package com.fennorix.engine.core;

/**
 * 游戏管理类
 */
public final class GameManager
{
    // 最后创建的游戏
    static Game game;

    public static Game getGame()
    {
        return game;
    }
}
