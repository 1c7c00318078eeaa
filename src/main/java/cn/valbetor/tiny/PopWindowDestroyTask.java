package cn.valbetor.tiny;

class PopWindowDestroyTask implements Runnable {

    final TinyPopWindow window;

    PopWindowDestroyTask(TinyPopWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        // The dialog is dismissed before its Tiny instance is destroyed.
        window.dismiss();
        window.tiny.destory();
    }
}
