/*
 * Shows the workspace's blocks as indented text rows and builds code by filling JSON templates,
 * where Blockly for Android draws the blocks in a workspace view and runs the generator scripts in
 * a WebView through its code generator service.
 */
package com.google.blockly.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.blockly.android.codegen.CodeGenerationRequest;
import com.google.blockly.android.codegen.LanguageDefinition;
import com.google.blockly.android.codegen.MulitiLanguageDefine;
import com.google.blockly.android.enums.GrapInvokerState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the Blockly fork's activity (Blockly for Android, modified; no registry serves it).
 * It loads the block definitions (JSON), the messages, the toolbox (every block type in it must be
 * defined) and the workspace (autosave, else saved, else the asset of the save path's name), shows
 * the workspace's blocks as a plain list and offers a play button. Play (idle and connected) dims
 * the blocks, blinks the button and generates the program: each top block chain in workspace
 * order, each block by its type's template from the generator files ({@code <generatorRef>.templates
 * = {"type": "code"}}), where {id} is the block's id and {NAME} its field, value or statement NAME.
 * Play while a program runs stops it. The workspace is autosaved on pause.
 */
public abstract class AbstractBlocklyActivity extends AppCompatActivity {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");
    private static final Pattern MESSAGE = Pattern.compile("Blockly\\.Msg\\.(\\w+)\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    protected View mPlayBtn;
    protected Animation myAlphaAnimation;
    protected BlocklyActivityHelper mBlocklyActivityHelper;
    private final Map<String, JSONObject> mDefinitions = new HashMap<>();
    private final Map<String, String> mMessages = new HashMap<>();
    private final Map<String, String> mTemplates = new HashMap<>();
    private Document mWorkspace;

    protected abstract List<String> getBlockDefinitionsJsonPaths();

    protected abstract String getToolboxContentsXmlPath();

    protected abstract List<String> getGeneratorsJsPaths();

    protected abstract MulitiLanguageDefine getLanguageStr();

    protected abstract CodeGenerationRequest.CodeGeneratorCallback getCodeGenerationCallback();

    protected abstract String getWorkspaceSavePath();

    protected abstract String getWorkspaceAutosavePath();

    public abstract void releaseWorkThread();

    public abstract boolean isGraphInvokerIdle();

    public abstract boolean isRunJs();

    public abstract void setX9GraphInvokerState(GrapInvokerState state);

    /** May show its own no-connection notice when it returns false. */
    public abstract boolean isConnectDevice();

    protected LanguageDefinition getBlockGeneratorLanguage() {
        return LanguageDefinition.JAVASCRIPT_LANGUAGE_DEFINITION;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        ImageButton play = new ImageButton(this);
        play.setBackgroundResource(R.drawable.x9_graph_play);
        FrameLayout root = new FrameLayout(this);
        root.addView(scroll);
        root.addView(play, new FrameLayout.LayoutParams(120, 120, Gravity.TOP | Gravity.END));
        setContentView(root);
        mPlayBtn = play;
        myAlphaAnimation = new AlphaAnimation(1f, 0.3f);
        myAlphaAnimation.setDuration(500);
        myAlphaAnimation.setRepeatCount(Animation.INFINITE);
        myAlphaAnimation.setRepeatMode(Animation.REVERSE);
        mBlocklyActivityHelper = new BlocklyActivityHelper(list);
        try {
            for (String path : getBlockDefinitionsJsonPaths()) {
                JSONArray blocks = new JSONArray(readAsset(path));
                for (int i = 0; i < blocks.length(); i++) {
                    mDefinitions.put(blocks.getJSONObject(i).getString("type"), blocks.getJSONObject(i));
                }
            }
            Matcher m = MESSAGE.matcher(readAsset(getLanguageStr().mMessagesPath));
            while (m.find()) mMessages.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
            // The toolbox is only read to check that each block type in it has a definition,
            // whereas Blockly for Android shows it as a toolbox the user drags blocks from.
            for (Element block : elements(parse(assetStream(getToolboxContentsXmlPath())).getDocumentElement(), "block")) {
                definition(block.getAttribute("type"));
            }
            // The generator scripts are never run as JavaScript, unlike in Blockly for Android.
            // Only the text from the first brace after the reference up to the file's last brace
            // is parsed, as one JSON object of type-to-template strings.
            String ref = getBlockGeneratorLanguage().mGeneratorRef + ".templates";
            for (String path : getGeneratorsJsPaths()) {
                String js = readAsset(path);
                int start = js.indexOf('{', js.indexOf(ref));
                JSONObject templates = new JSONObject(js.substring(start, js.lastIndexOf('}') + 1));
                for (java.util.Iterator<String> it = templates.keys(); it.hasNext(); ) {
                    String type = it.next();
                    mTemplates.put(type, templates.getString(type));
                }
            }
            File autosave = getFileStreamPath(getWorkspaceAutosavePath());
            File saved = getFileStreamPath(getWorkspaceSavePath());
            mWorkspace = parse(autosave.exists() ? new FileInputStream(autosave)
                    : saved.exists() ? new FileInputStream(saved) : assetStream(getWorkspaceSavePath()));
        } catch (Exception e) {
            throw new IllegalStateException("Blockly set-up failed", e);
        }
        showWorkspace();
        mPlayBtn.setOnClickListener(v -> {
            if (isRunJs() || mBlocklyActivityHelper.isPlaying()) {
                setX9GraphInvokerState(GrapInvokerState.IDLE);
                disConnectInterrupted();
            } else if (isGraphInvokerIdle() && isConnectDevice()) {
                mBlocklyActivityHelper.setPlaying(true);
                mBlocklyActivityHelper.setAllAlphic(true);
                mPlayBtn.startAnimation(myAlphaAnimation);
                StringBuilder code = new StringBuilder();
                for (Element block : elements(mWorkspace.getDocumentElement(), "block")) code.append(chain(block));
                // The callback runs at once, inside the click handler on the UI thread, whereas
                // Blockly for Android delivers it later, once its WebView has generated the code.
                getCodeGenerationCallback().onFinishCodeGeneration(code.toString());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try (OutputStream out = new FileOutputStream(getFileStreamPath(getWorkspaceAutosavePath()))) {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(mWorkspace), new StreamResult(out));
        } catch (Exception e) {
            throw new IllegalStateException("Workspace autosave failed", e);
        }
    }

    public void onClearWorkspace() {
        Element root = mWorkspace.getDocumentElement();
        while (root.getFirstChild() != null) root.removeChild(root.getFirstChild());
        showWorkspace();
    }

    /** The link is gone: stops the program and shows the workspace idle again. */
    public void disConnectInterrupted() {
        releaseWorkThread();
        runOnUiThread(() -> {
            mBlocklyActivityHelper.setPlaying(false);
            mBlocklyActivityHelper.setAllAlphic(false);
            myAlphaAnimation.cancel();
            mPlayBtn.setBackgroundResource(R.drawable.x9_graph_play);
        });
    }

    private void showWorkspace() {
        mBlocklyActivityHelper.clearRows();
        for (Element block : elements(mWorkspace.getDocumentElement(), "block")) addRows(block, 0);
    }

    private void addRows(Element block, int depth) {
        for (; block != null; block = child(child(block, "next", null), "block", null)) {
            mBlocklyActivityHelper.addRow(block.getAttribute("id"), label(block), depth);
            for (Element statement : elements(block, "statement")) addRows(child(statement, "block", null), depth + 1);
        }
    }

    /** The definition's message0 with %{BKY_NAME} from the messages and %n from the block's n-th argument. */
    private String label(Element block) {
        JSONObject def = definition(block.getAttribute("type"));
        String text = def.optString("message0", block.getAttribute("type"));
        Matcher m = Pattern.compile("%\\{BKY_(\\w+)\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(mMessages.get(m.group(1)))));
        text = m.appendTail(sb).toString();
        JSONArray args = def.optJSONArray("args0");
        Map<String, String> values = values(block, def);
        for (int i = args == null ? -1 : args.length() - 1; i >= 0; i--) {
            String name = args.optJSONObject(i).optString("name");
            Element value = child(child(block, "value", name), "block", null);
            text = text.replace("%" + (i + 1), value != null ? label(value) : values.containsKey(name) ? values.get(name) : "");
        }
        return text.trim();
    }

    /** The code of a block and of the blocks after it. */
    private String chain(Element block) {
        StringBuilder code = new StringBuilder();
        for (; block != null; block = child(child(block, "next", null), "block", null)) code.append(code(block));
        return code.toString();
    }

    private String code(Element block) {
        String type = block.getAttribute("type");
        String template = mTemplates.get(type);
        if (template == null) throw new IllegalStateException("No generator for block type " + type);
        Map<String, String> values = values(block, definition(type));
        values.put("id", block.getAttribute("id"));
        for (Element value : elements(block, "value")) values.put(value.getAttribute("name"), code(child(value, "block", null)));
        for (Element statement : elements(block, "statement")) values.put(statement.getAttribute("name"), chain(child(statement, "block", null)));
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(values.containsKey(m.group(1)) ? values.get(m.group(1)) : ""));
        return m.appendTail(sb).toString();
    }

    /** Field values of a block: the definition's defaults, then the workspace's fields. */
    private static Map<String, String> values(Element block, JSONObject def) {
        Map<String, String> values = new HashMap<>();
        JSONArray args = def.optJSONArray("args0");
        for (int i = 0; args != null && i < args.length(); i++) {
            JSONObject arg = args.optJSONObject(i);
            if (arg.has("value")) values.put(arg.optString("name"), arg.opt("value").toString());
            if (arg.has("text")) values.put(arg.optString("name"), arg.optString("text"));
        }
        for (Element field : elements(block, "field")) values.put(field.getAttribute("name"), field.getTextContent());
        return values;
    }

    private JSONObject definition(String type) {
        JSONObject def = mDefinitions.get(type);
        if (def == null) throw new IllegalStateException("Undefined block type " + type);
        return def;
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(n.getNodeName())) result.add((Element) n);
        }
        return result;
    }

    private static Element child(Element parent, String tag, String name) {
        for (Element e : elements(parent, tag)) {
            if (name == null || name.equals(e.getAttribute("name"))) return e;
        }
        return null;
    }

    private static Document parse(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        }
    }

    private InputStream assetStream(String path) throws IOException {
        return getAssets().open(path);
    }

    private String readAsset(String path) throws IOException {
        try (InputStream in = assetStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
