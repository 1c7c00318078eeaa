/*
 * Handler task that opens the context's single popup window from a URI, size flags and animation
 * names. It does nothing when a popup is already recorded in context.popWindow, so only one popup
 * exists at a time.
 */
package cn.valbetor.tiny;

import java.net.URI;

class PopWindowTask implements Runnable {
	final TinyContext context;
	final URI uri;
	final String[] animations;
	final int width,height;
	final boolean wratio,hratio;
	PopWindowTask(TinyContext context, URI uri,int width,int height,boolean wratio,boolean hratio,String[] animations) {
		this.context = context;
		this.uri = uri;
		this.width = width;
		this.height = height;
		this.wratio =wratio;
		this.hratio =hratio;
		this.animations = animations;
	}
	
	@Override
	public void run() { 
		// popWindow is cleared in TinyPopWindow.dismiss, so a new popup can only be created after
		// the previous one has been dismissed.
		if (context.popWindow == null) {
			context.popWindow = new TinyPopWindow(context, uri.toString(),width,height,wratio,hratio,animations);
		} 
	}
}
