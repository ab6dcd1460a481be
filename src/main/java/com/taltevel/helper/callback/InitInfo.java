/*
 * Immutable init result: only the music and exit-dialog flags come from the caller, and the
 * logout-UI, user-center and BBS getters always return false.
 */
package com.taltevel.helper.callback;

/**
 * 初始化结果：渠道提供的界面和功能
 */
public class InitInfo {
    private boolean isMusic;
    private boolean hasExitUI;

    public InitInfo(boolean isMusic, boolean hasExitUI) {
        this.isMusic = isMusic;
        this.hasExitUI = hasExitUI;
    }

    public boolean isMusic() {
        return isMusic;
    }

    /**
     * Fixed false with no field behind it; toString leaves out all three of these constant flags.
     */
    public boolean isHasLogoutUI() {
        return false;
    }

    public boolean isHasExitUI() {
        return hasExitUI;
    }

    public boolean isHasUserCenter() {
        return false;
    }

    public boolean isHasBBS() {
        return false;
    }

    @Override
    public String toString() {
        return "InitInfo{isMusic=" + isMusic + ", hasExitUI=" + hasExitUI + "}";
    }
}
