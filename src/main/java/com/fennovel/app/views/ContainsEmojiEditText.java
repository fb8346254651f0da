/*
 * Rejects any whole insertion that holds an emoji code point, leaving the field's text unchanged.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that drops typed or pasted text holding emoji.
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces any filters set before, such as one from a maxLength attribute.
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Steps by code point so a surrogate pair such as U+1F600 is tested as one value;
                // returning "" drops the inserted text, null keeps it.
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    if (isEmoji(cp)) {
                        return "";
                    }
                    i += Character.charCount(cp);
                }
                return null;
            }
        }});
    }

    static boolean isEmoji(int cp) {
        // Every code point from 0x1F000 up counts, plus two symbol blocks, the zero-width joiner,
        // the emoji variation selector and the keycap mark.
        return cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3;
    }
}
