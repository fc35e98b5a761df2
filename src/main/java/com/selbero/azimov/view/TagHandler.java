package com.selbero.azimov.view;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Handles the list tags that {@link Html#fromHtml} leaves out: each {@code <li>} starts a new line
 * with a bullet ({@code <ul>}) or its number ({@code <ol>}), indented by its nesting depth.
 */
public class TagHandler implements Html.TagHandler {

    // one entry per open list: -1 for an unordered list, else the last number given
    private final Deque<Integer> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                lists.push(-1);
            } else if (!lists.isEmpty()) {
                lists.pop();
                ensureNewLine(output);
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.push(0);
            } else if (!lists.isEmpty()) {
                lists.pop();
                ensureNewLine(output);
            }
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                ensureNewLine(output);
                StringBuilder prefix = new StringBuilder();
                for (int i = 1; i < lists.size(); i++) {
                    prefix.append("    ");
                }
                boolean inList = !lists.isEmpty();
                int number = inList ? lists.pop() : -1;
                if (number < 0) {
                    prefix.append("\u2022 ");
                } else {
                    number++;
                    prefix.append(number).append(". ");
                }
                if (inList) {
                    lists.push(number);
                }
                output.append(prefix);
            } else {
                ensureNewLine(output);
            }
        }
    }

    private static void ensureNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
