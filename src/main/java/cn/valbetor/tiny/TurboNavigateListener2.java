package cn.valbetor.tiny;

import java.net.URL;

/**
 * Shows a page requested by turboCreateNavigate2, as NavigateListener does.
 */
class TurboNavigateListener2 extends NavigateListener {

	TurboNavigateListener2(TinyContext context, URL url) {
		super(context, url);
	}
}
