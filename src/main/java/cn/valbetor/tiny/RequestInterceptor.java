package cn.valbetor.tiny;

import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.tml.dom.Element;

/**
 * Lets the host take over a navigation. true means the host took it and nothing is sent.
 */
public interface RequestInterceptor {
	boolean onNavigate(Element element, Request request);
}
