/*
 * Parses a downloaded style sheet and attaches it to the owner document of the requesting style
 * element. Bytes are decoded, run through ThreeDes.decryptMode when TinyConfig.ResourceEncrypted
 * is set, then lexed and parsed into a StyleSheet. The sheet is added to the document and the
 * element's load state is set to 0. For cacheable requests the parsed sheet, not the raw bytes, is
 * cached. A cache hit skips parsing and attaches the cached sheet directly; any failure sets load
 * state 1.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.JNICall;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.css.StyleSheet;
import cn.valbetor.tiny.frame.css.lexer.StyleLexer;
import cn.valbetor.tiny.frame.css.parser.StyleParser;
import cn.valbetor.tiny.frame.css.parser.StyleSheetBuilder;
import cn.valbetor.tiny.frame.dom.impl.Document;
import cn.valbetor.tiny.frame.dom.impl.StyleSheetElement;
import cn.valbetor.tiny.frame.net.NetRequest;
import cn.valbetor.tiny.frame.net.NetResponseListener;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.util.ThreeDes;

class StyleLoadCallback implements NetResponseListener {

    final NetRequest request;
    final StyleFetchThread owner;
    /**
     * Starts at construction, so the first log measures the request itself; it is then reset for
     * the lexer and parser timings.
     */
    long startTime;

    StyleLoadCallback(StyleFetchThread owner,NetRequest request) {
        this.owner=owner;
        this.request=request;
        this.startTime= System.currentTimeMillis();
    }

    @Override
    public void onSuccess(byte[] data, String options) {
        TinyLog.i("TinyFrameContext", "TIME load style:" + (System.currentTimeMillis() - startTime)+" "+request.getUrl());
        try {
            startTime = System.currentTimeMillis();
            String resourceData = new String(data);
            if (TinyConfig.ResourceEncrypted) {
                String tk = JNICall.get3DES();
                resourceData = new String(ThreeDes.decryptMode(tk.getBytes(), data));
            }
            StyleLexer lexer = new StyleLexer(resourceData);
            lexer.tokenize();
            TinyLog.i("TinyFrameContext", "TIME lexer style:" + (System.currentTimeMillis() - startTime));

            startTime = System.currentTimeMillis();
            StyleSheetBuilder builder = new StyleSheetBuilder();
            StyleParser styleParser = new StyleParser(lexer.getTokens(), builder);
            styleParser.parse();
            TinyLog.i("TinyFrameContext", "TIME parser style:" + (System.currentTimeMillis() - startTime));
            StyleSheet styleSheet = builder.getStyleSheet();
            ((Document) owner.style.getOwnerDocument()).addStyleSheet(styleSheet);
            ((StyleSheetElement) owner.style).setLoadState(0);
            if (request.cacheable) {
                // Caching the parsed StyleSheet is what lets onCached cast its argument back to
                // StyleSheet.
                owner.context.netClient.cacheResult(request, styleSheet);
            }
        }catch(Exception e){
            e.printStackTrace();
            // If caching itself throws, onError overwrites the state 0 just set with 1.
            onError(e);
        }
    }

    @Override
    public void onProgress(long total, long progress) {

    }

    @Override
    public void onError(Object error, Object... args) {
        ((StyleSheetElement)owner.style).setLoadState(1);
    }

    @Override
    public void onCached(Object options) {
        // Relies on the cache holding the StyleSheet object that onSuccess stored.
        StyleSheet styleSheet=(StyleSheet)options;
        ((Document)owner.style.getOwnerDocument()).addStyleSheet(styleSheet);
        ((StyleSheetElement)owner.style).setLoadState(0);
    }
}
