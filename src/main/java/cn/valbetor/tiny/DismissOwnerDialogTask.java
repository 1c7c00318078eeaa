package cn.valbetor.tiny;

/**
 * Runnable that dismisses the owner's dialog, if there is one, and clears the reference, so
 * running it a second time does nothing.
 */
class DismissOwnerDialogTask implements Runnable {

    final Tiny owner;

    DismissOwnerDialogTask(Tiny owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.ownerDialog != null) {
            owner.ownerDialog.dismiss();
            owner.ownerDialog = null;
        }
    }
}
