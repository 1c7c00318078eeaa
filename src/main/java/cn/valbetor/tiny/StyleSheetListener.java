/*
 * Receives a stylesheet for an element, either as a cached StyleSheet object or as raw bytes. Raw
 * CSS is decrypted when resources are encrypted, then tokenized and parsed into a StyleSheet. The
 * sheet is tagged with the element's index, added to the owner document, and reported to the
 * element as loaded with code 0. A request marked serialize also stores the parsed sheet through
 * the net client. Failures report code 1 instead, and each phase's time is logged.
 */
package cn.valbetor.tiny;

import cn.valbetor.tiny.css.StyleSheet;
import cn.valbetor.tiny.css.parser.CssParser;
import cn.valbetor.tiny.css.parser.StyleSheetBuilder;
import cn.valbetor.tiny.css.lexer.CssLexer;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElementRenderer;
import cn.valbetor.tiny.util.ThreeDes;

class StyleSheetListener implements RequestListener {

    /**
     * Reset between phases, so each log line shows the duration of one phase.
     */
    long startTime;

    final StyleSheetLoader loader;
    final Request request;

    StyleSheetListener(StyleSheetLoader loader, Request request) {
        this.loader = loader;
        this.request = request;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onData(Object content) {
        // The content is cast to StyleSheet; any other type throws ClassCastException, which this
        // method does not catch.
        StyleSheet styleSheet = (StyleSheet) content;
        styleSheet.setIndex(loader.element.getIndex());
        TinyLog.i("TinyContext",
                loader.element.getIndex()
                + "TIME load style from cache:" + (System.currentTimeMillis() - startTime) + " " + request.getURI() + " " + styleSheet.getRules().size());
        TmlDocument document = loader.element.getOwnerDocument();
        document.addStyleSheet(styleSheet);
        TmlElementRenderer element = (TmlElementRenderer) loader.element;
        element.onStyleSheetLoaded(0);
    }

    @Override
    public void onData(byte[] data, String mimeType) {
        TinyLog.i("TinyContext", loader.element.getIndex() + "TIME load style:" + (System.currentTimeMillis() - startTime) + " " + request.getURI());
        try {
            startTime = System.currentTimeMillis();
            // new String uses the platform default charset; when encryption is on, this decode is
            // replaced by a decode of the decrypted bytes.
            String css = new String(data);
            if (TinyConfig.ResourceEncrypted) {
                String descKey = JNICall.get3DES();
                // A decryption failure throws into the catch below, which reports the sheet as
                // failed.
                byte[] cssBytes = ThreeDes.decryptMode(descKey.getBytes(), data);
                css = new String(cssBytes);
            }
            CssLexer lexer = new CssLexer(css);
            // Tokens must exist before the parser is built, because the parser takes
            // lexer.getTokens().
            lexer.tokenize();
            TinyLog.i("TinyContext", "TIME lexer style:" + (System.currentTimeMillis() - startTime));
            startTime = System.currentTimeMillis();
            StyleSheetBuilder styleSheetBuilder = new StyleSheetBuilder();
            CssParser parser = new CssParser(lexer.getTokens(), styleSheetBuilder);
            parser.parse();
            TinyLog.i("TinyContext", "TIME parser style:" + (System.currentTimeMillis() - startTime));
            // The builder collects rules while parse runs, so getStyleSheet must come after parse.
            StyleSheet styleSheet = styleSheetBuilder.getStyleSheet();
            TmlDocument document = loader.element.getOwnerDocument();
            styleSheet.setIndex(loader.element.getIndex());
            document.addStyleSheet(styleSheet);
            TmlElementRenderer element = (TmlElementRenderer) loader.element;
            // Called after addStyleSheet, so the sheet is already in the document when the element
            // is notified.
            element.onStyleSheetLoaded(0);
            // The cache is written after the element has been notified; an exception from it still
            // reaches the catch below.
            if (request.serialize) {
                loader.context.netClient.saveSerializeCache(request, styleSheet);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Decryption, lexing and parsing failures go to the same code-1 report as network
            // errors.
            onError(e);
        }
    }

    @Override
    public void onError(Object errorObject, Object... error) {
        TinyLog.w("TinyContext", "load style failed:" + request.getURI());
        TmlElementRenderer element = (TmlElementRenderer) loader.element;
        // Code 1 is the failure counterpart of the 0 sent on success.
        element.onStyleSheetLoaded(1);
    }

    @Override
    public void onProgress(long progress) {
    }

    @Override
    public void onTransferred(long start, long end) {
    }
}
