package cn.valbetor.tiny;

class PopWindowDestroyTask implements Runnable {

    final TinyPopWindow window;

    PopWindowDestroyTask(TinyPopWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        // The dialog is dismissed (Dialog.dismiss, not the override that posted this task) before
        // its Tiny instance is destroyed.
        window.dismissNow();
        window.tiny.destory();
    }
}
