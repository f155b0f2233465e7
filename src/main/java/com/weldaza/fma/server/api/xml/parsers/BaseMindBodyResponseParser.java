package com.weldaza.fma.server.api.xml.parsers;

import android.util.Xml;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a web API answer: reads the Status, ErrorCode and Message that every answer carries and
 * hands each other element that holds elements to the subclass, with its children's texts.
 */
public abstract class BaseMindBodyResponseParser<T extends BaseMindBodyResponse> {

    /**
     * Keeps no state in fields, so one parser instance can serve every request.
     */
    public T parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces on, getName returns local names without the soap: prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        T response = newResponse();
        Map<String, String> children = new HashMap<>();
        StringBuilder text = new StringBuilder();
        boolean leaf = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // Text is reset at each start tag, so the text of an element that holds elements
                // is never kept.
                text.setLength(0);
                leaf = true;
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                String value = text.toString().trim();
                // An element counts as a leaf only if no end tag came between its start and its
                // end.
                if (!leaf) {
                    onElement(response, name, children);
                    // The map holds the leaves seen since the last container ended. Leaves that
                    // come before a nested container are therefore handed to that container, not
                    // to their own parent.
                    children.clear();
                } else if ("Status".equals(name)) {
                    response.setStatus(value);
                } else if ("ErrorCode".equals(name)) {
                    // An empty or non-numeric value throws NumberFormatException, which the
                    // request turns into a ParseError.
                    response.setErrorCode(Integer.parseInt(value));
                } else if ("Message".equals(name)) {
                    response.setMessage(value);
                } else {
                    // If a name repeats within one container, the last value wins. An empty
                    // element gives "".
                    children.put(name, value);
                }
                leaf = false;
            }
        }
        return response;
    }

    protected abstract T newResponse();

    /**
     * Called when an element that holds elements ends.
     *
     * @param children the texts of the elements it holds, by name
     */
    protected abstract void onElement(T response, String name, Map<String, String> children);
}
