/*
 * Turns downloaded TML bytes into the frame's current document. It decodes the bytes, running them
 * through ThreeDes.decryptMode when TinyConfig.ResourceEncrypted is set, then lexes and parses
 * them into a Document. The new document replaces and releases the previous one. Next it waits for
 * the style sheets, applies styles, pre-lays out the root view and builds a RootPanel. Final
 * layout and script loading are posted to the context's handler as a DocumentLayoutRunnable. Any
 * exception on this path reports state 1 to the state listener, as onError does.
 */
package cn.valbetor.tiny.frame;

import cn.valbetor.tiny.JNICall;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.dom.StyleSheetCallback;
import cn.valbetor.tiny.frame.dom.impl.BackgroundCallback;
import cn.valbetor.tiny.frame.dom.impl.Document;
import cn.valbetor.tiny.frame.dom.impl.DocumentTreeBuilder;
import cn.valbetor.tiny.frame.dom.impl.LayoutElement;
import cn.valbetor.tiny.frame.dom.impl.StyleSheetElement;
import cn.valbetor.tiny.frame.lexer.TmlLexer;
import cn.valbetor.tiny.frame.net.NetResponseListener;
import cn.valbetor.tiny.frame.parser.TmlParser;
import cn.valbetor.tiny.frame.ui.RootPanel;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.util.ThreeDes;

import java.net.URL;
import java.util.List;

class DocumentLoadCallback implements NetResponseListener {

    final TinyFrameContext context;
    final URL url;
    /**
     * Used as a stopwatch: reset before each stage here, and reset again by DocumentLayoutRunnable
     * for the layout and script timings.
     */
    long startTime;

    DocumentLoadCallback(TinyFrameContext context,URL url){
        this.context=context;
        this.url=url;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onSuccess(byte[] data, String options) {
        TinyLog.i("TinyFrameContext",Thread.currentThread().getName()+"--TIME frame start:" + System.currentTimeMillis());

        TinyLog.i("TinyFrameContext", "TIME load data:" + (System.currentTimeMillis() - startTime) + " " + url);
        try {
            startTime = System.currentTimeMillis();
            String resourceData = new String(data);
            // With encryption on, the plain decoding above is discarded and the raw bytes are
            // decrypted instead.
            if (TinyConfig.ResourceEncrypted) {
                String tk = JNICall.get3DES();
                resourceData = new String(ThreeDes.decryptMode(tk.getBytes(), data));
            }
            TinyLog.i("TinyFrameContext", "data:" + resourceData);
            TmlLexer lexer = new TmlLexer(resourceData);
            lexer.tokenize();
            TinyLog.i("TinyFrameContext", "TIME lexer:" + (System.currentTimeMillis() - startTime));
            startTime = System.currentTimeMillis();
            DocumentTreeBuilder builder = new DocumentTreeBuilder(context);
            TmlParser tmlParser = new TmlParser(lexer.getTokens(), builder);
            tmlParser.parse();
            TinyLog.i("TinyFrameContext", "TIME parser:" + (System.currentTimeMillis() - startTime));
            Document document = (Document) builder.getDocument();
            document.setDocumentURI(url.toURI());
            // The previous document is released only after the new one has parsed, so a lexer or
            // parser exception leaves the current document in place.
            if(context.curDocument!=null)
                context.curDocument.release();
            context.curDocument = document;
            startTime = System.currentTimeMillis();
            startTime = System.currentTimeMillis();
            // wait for every style sheet to finish loading, giving up after about 3000 polls in total
            int index = 0;
            for (StyleSheetCallback styleSheet : (List<StyleSheetCallback>) document.getStyleSheets()) {
                StyleSheetElement s = (StyleSheetElement) styleSheet;
                // The counter is shared across sheets and never reset, so once it passes 3000,
                // each remaining unloaded sheet gets one more 1 ms poll. For example, after the
                // first sheet ends at 3001, a second unloaded sheet breaks at 3002.
                while (!s.isLoaded()) {
                    try {
                        Thread.sleep(1);
                        index++;
                        if (index > 3000)
                            break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            TinyLog.i("TinyFrameContext", "TIME style ready:" + (System.currentTimeMillis() - startTime));
            // Styles are applied even when some sheets did not report loaded within the wait.
            document.applyStyles();
            TinyLog.i("TinyFrameContext", "TIME applay style:" + (System.currentTimeMillis() - startTime));
            startTime = System.currentTimeMillis();
            ((LayoutElement) document.getRootElement()).getView().preLayoutChildren();
            TinyLog.i("TinyFrameContext", "TIME prelayoutChildren:" + (System.currentTimeMillis() - startTime));

            // The root element is cast both to LayoutElement and to BackgroundCallback, so the
            // parsed root must implement both.
            RootPanel rootPanel = new RootPanel(context.context, (BackgroundCallback) document.getRootElement());
            context.rootPanel = rootPanel;
            // Everything above runs on whichever thread delivered the response; only the final
            // layout and script loading move to the context's handler.
            context.getHandler().post(new DocumentLayoutRunnable(this,rootPanel,document));
        }catch (Exception e){
            e.printStackTrace();
            // Routing through onError makes a local failure report state 1, just like a network
            // error.
            onError(e);
        }
    }

    @Override
    public void onProgress(long total, long progress) {

    }

    @Override
    public void onError(Object error, Object... args) {
        // State 1 marks failure; DocumentLayoutRunnable sends 0 after a successful layout.
        if(context.stateListener!=null)
            context.stateListener.onStateChanged(1);
    }

    @Override
    public void onCached(Object options) {

    }

}
