package cn.valbetor.tiny.script;

import cn.valbetor.tiny.Tiny;

import com.eclipsesource.v8.V8Object;

/**
 * A Java class pages construct by getClassName() (see Tiny.defineScriptEmbedClass). Its public
 * methods are callable on the page object; a first V8Object parameter gets that object.
 */
public abstract class ScriptEmbedObject {

	/** The page's Tiny, set by the page script before init. */
	protected Tiny tiny;

	public abstract String getClassName();

	/** Called once per page-side "new", with the page object and the arguments as text. */
	public String init(V8Object receiver, String... args) {
		return null;
	}
}
