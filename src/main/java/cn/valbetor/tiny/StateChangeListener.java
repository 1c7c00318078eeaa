package cn.valbetor.tiny;

/**
 * On any state change, whatever the value, this posts a task that shows the pop window through the
 * context's handler instead of showing it on the calling thread.
 */
class StateChangeListener implements StateListener {

    final TinyPopWindow window;
    final TinyContext context;

    StateChangeListener(TinyPopWindow window, TinyContext context) {
        this.window = window;
        this.context = context;
    }

    @Override
    public void stateChanged(int state) {
        context.getHandler().post(new ShowWindowRunnable(this));
    }
}
