package com.soldenor.mlplayer.utils;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 对齐辅助类
 */

public class TextJustification {

    public static void justify(TextView textView, float deviceBoxWidth) {
        String justifiedText = "";
        Paint textPaint = textView.getPaint();

        // get text stored in our text view
        String text = textView.getText().toString();

        // break the text into lines padded to the box width
        ArrayList<String> arr = lineBreak(text, textPaint, deviceBoxWidth);

        //join the de-spaced and splited text
        justifiedText = TextUtils.join(" ", arr);

        //remove the first space (which is at the top left)
        justifiedText = justifiedText.replaceFirst("\\s", "");

        //set our justified text
        textView.setText(justifiedText);
    }

    //get a split version of the text that fits in the textview
    // and justify by increasing nr of spaces between words

    private static ArrayList<String> lineBreak(String text, Paint textPaint, float deviceBoxWidth) {
        String[] singleSpacedTextArray = text.split("\\s");
        ArrayList<String> result = new ArrayList<>();

        String space = " ";
        String lineSoFar = "";

        for (String s : singleSpacedTextArray) {
            String newCandidateLine = lineSoFar + space + s;
            boolean lineNowTooWide = textPaint.measureText(newCandidateLine) > deviceBoxWidth;

            if (lineNowTooWide) {
                float widthNeededForSpaces = deviceBoxWidth - textPaint.measureText(lineSoFar);
                int numberOfSpacesToReachRightMargin = (int) (widthNeededForSpaces / textPaint.measureText(space));

                //expand the line to full extent
                String expandedLine = justifyLine(lineSoFar, numberOfSpacesToReachRightMargin);

                // add the expandedLine to our return array
                result.add(expandedLine);

                // start a new line with the current word
                lineSoFar = s;
            } else {
                lineSoFar = lineSoFar + space + s;
            }
        }

        // add the lastline
        result.add(lineSoFar);

        return result;
    }

    private static String justifyLine(String text, int spacesToAdd) {
        String[] arr = text.split("\\s");
        String newLine = "";

        // widen every gap evenly; the remainder is spread over the first gaps below
        String justA = " ";
        for (; arr.length > 1 && spacesToAdd >= arr.length - 1; spacesToAdd -= (arr.length - 1)) {
            justA += " ";
        }

        int y = 0;
        for (String s : arr) {
            if (y < spacesToAdd) {
                newLine += s + " " + justA;
            } else {
                newLine += s + justA;
            }
            y++;
        }

        return newLine;
    }

}
