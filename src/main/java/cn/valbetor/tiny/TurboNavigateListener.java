package cn.valbetor.tiny;

import java.net.URL;

/**
 * Shows a page requested by turboCreateNavigate, as NavigateListener does.
 */
class TurboNavigateListener extends NavigateListener {

	TurboNavigateListener(TinyContext context, URL url) {
		super(context, url);
	}
}
