package com.BraroTra.ZWCAD.Fragment;

/**
 * position is a list row, so 1 is subtracted to get the client index. Does nothing once the
 * fragment has no activity.
 */
class ZWSelectNetClientListFragment$ReAuthListener$ReloadFolderRunnable implements Runnable {
    final ZWSelectNetClientListFragment$ReAuthListener listener;

    ZWSelectNetClientListFragment$ReAuthListener$ReloadFolderRunnable(ZWSelectNetClientListFragment$ReAuthListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.getActivity() == null) {
            return;
        }

        listener.fragment.openFolderList(listener.position - 1, "/");
    }
}
