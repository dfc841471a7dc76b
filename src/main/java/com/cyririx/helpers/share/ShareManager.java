/*
 * Holder for share state with a lazily made instance returned on every call; onResume returns at
 * once, so screens may call it on every resume without effect.
 */
package com.cyririx.helpers.share;

/**
 * Shared share-task state. The screens share through intents and report through
 * IShareTaskStatus; nothing starts a share through this class, so onResume has none to finish.
 */
public class ShareManager {

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean success, String message);
    }

    private static ShareManager instance;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void onResume() {
    }
}
