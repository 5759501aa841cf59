/*
 * An email field that suggests address endings from a fixed list, which setAdapterString can
 * replace. Suggestions appear only once the text contains an '@'. Filtering uses just the part
 * from the '@' on, each row shows the typed local part joined to a suffix, and choosing a row
 * keeps the local part and replaces whatever followed the '@'. For example, typing user@h filters
 * on @h and lists each suffix starting with @h after user.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.R;

public class ZWAutoCompleteEmailEditText extends AutoCompleteTextView {
    private String[] suffixes = {"@qq.com", "@gmail.com", "@163.com", "@hotmail.com", "@yahoo.com", "@mail.ru", "@126.com",
            "@naver.com", "@icloud.com", "@yandex.ru", "@sina.com", "@139.com", "@outlook.com", "@hanmail.net"};

    public ZWAutoCompleteEmailEditText(Context context) {
        super(context);

        setupAdapter(context);
    }

    public ZWAutoCompleteEmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupAdapter(context);
    }

    public ZWAutoCompleteEmailEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupAdapter(context);
    }

    /**
     * A null or empty array is ignored, and the current list stays in place.
     */
    public void setAdapterString(String[] strings){
        if(strings != null && strings.length > 0) {
            suffixes = strings;
            setAdapter(new EmailSuffixAdapter(getContext(), R.layout.autocompleteemaillayout, suffixes));
        }
    }

    private void setupAdapter(Context context){
        setAdapter(new EmailSuffixAdapter(context, R.layout.autocompleteemaillayout, suffixes));
        // A threshold of 1 lets filtering start after one character; performFiltering then decides
        // whether to show anything.
        setThreshold(1);
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Regaining focus with text already present shows the matching suggestions again.
                if(hasFocus){
                    String text = ZWAutoCompleteEmailEditText.this.getText().toString();
                    if(!"".equals(text)){
                        performFiltering(text, 0);
                    }
                }
            }
        });
    }

    @Override
    protected void replaceText(CharSequence text) {
        // Everything from the first '@' on is dropped before the chosen suffix is appended.
        String originText = this.getText().toString();
        int index = originText.indexOf("@");
        if(index != -1){
            originText = originText.substring(0, index);
        }

        super.replaceText(originText + text);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
        int index = filterText.indexOf("@");
        // Without an '@' there is nothing to complete, so any open list is closed.
        if(index == -1){
            this.dismissDropDown();
        }else{
            filterText = filterText.substring(index);

            super.performFiltering(filterText, keyCode);
        }
    }

    private class EmailSuffixAdapter extends ArrayAdapter<String> {
        public EmailSuffixAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.autocompleteemaillayout, null);
            }

            TextView textView = (TextView)convertView.findViewById(R.id.tv_autocomplete);

            // The row text is rebuilt from the field's current text on every call, so it follows
            // what the user has typed.
            String originText = ZWAutoCompleteEmailEditText.this.getText().toString();
            int index = originText.indexOf("@");
            if(index != -1){
                originText = originText.substring(0, index);
            }
            textView.setText(originText + getItem(position));

            return convertView;
        }
    }
}
