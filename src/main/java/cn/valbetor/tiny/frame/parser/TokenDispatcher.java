/*
 * Replays a token list through a TokenHandler: begin, one callback per recognised token, then end.
 * Types 2 and 3 push and pop scopes, 5 reports a name, 6 text and 4 a trimmed value, and a type-7
 * key is held until a type-8 token reports it as a pair.
 */
package cn.valbetor.tiny.frame.parser;

import cn.valbetor.tiny.frame.lexer.Token;

import java.util.List;

public class TokenDispatcher {
	private int index = 0;
	private List tokens;
	private TokenHandler handler;

	public TokenDispatcher(List tokens, TokenHandler handler) {
		this.tokens = tokens;
		this.handler = handler;
	}

	private Token nextToken() {
		// Returns null past the end, which stops the loop in process; index is never reset, so a
		// second process call sees no tokens.
		return index >= tokens.size() ? null : (Token) tokens.get(index++);
	}

	public void process() {
		handler.begin();

		Token token;
		String key = null;
		boolean hasComment = false;

		while ((token = nextToken()) != null) {
			switch (token.type) {
			case 2:
				handler.pushScope();
				break;

			case 3:
				handler.popScope();
				break;

			case 5:
				// a key still waiting for its value is reported without one
				if (!hasComment && key != null) {
					handler.onPair(key, null);
				}
				handler.onName(token.value);
				break;

			case 8:
				handler.onPair(key, token.value);
				key = null;
				break;

			case 7:
				key = token.value;
				break;

			case 6:
				handler.onText(token.value);
				break;

			case 4:
				handler.onValue(token.value.trim());
				break;
			}
		}
		handler.end();
	}
}
