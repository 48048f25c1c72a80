/*
 * Module contract: Game.addModule calls init immediately, and Game.dispose calls dispose.
 */
package com.fennorix.engine.module;

import com.fennorix.engine.core.Game;

/**
 * 游戏模块基类
 */
public abstract class GameModule
{
    public abstract void init(Game game);

    public abstract void handle(Object data);

    public abstract void dispose();
}
