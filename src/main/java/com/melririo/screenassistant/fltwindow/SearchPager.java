/*
 * Drives the search panel: it loads apps and contacts once through SearchDataLoader, then filters
 * them as the user types and shows matches in a ListView with a web-search footer. Each entry
 * carries pinyin keys from fillPinyin, so filter can match Chinese names by full pinyin, by
 * initials or by title prefix. filter puts a header row (type -1) before the first app and before
 * the first contact. Item clicks launch the app or open the contact, and the footer opens a web
 * search; both report to the listener, with 3 for items and 4 for the footer.
 */
package com.melririo.screenassistant.fltwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.desketballxyy.R;
import com.melririo.common.utils.AsyncResult;
import com.melririo.common.utils.DataLoader;
import com.melririo.screenassistant.UrilShowActivity;
import com.melririo.screenassistant.data.ViewLoader;
import com.melririo.screenassistant.entry.ContentInfo;

import java.util.Vector;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SearchPager extends ViewLoader<Vector<ContentInfo>>
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Every loaded app and contact; SearchDataLoader fills it only while it is empty, so it acts
     * as a cache for the pager's life.
     */
    Vector<ContentInfo> items;
    /**
     * Current matches plus header rows; reused and cleared on each filter call.
     */
    private Vector<ContentInfo> filteredItems;
    private SearchResultAdapter adapter;
    Context context;
    String keyword;
    private String webSearchLabel;
    private TextView footerView;
    Drawable placeholderIcon;

    private final String tag = "SearchPager";
    boolean dataLoading = false;

    public SearchPager(Context context, View parentView) {
        super(context, parentView);
        init(context);
    }

    private void init(Context context) {
        items = new Vector<ContentInfo>();
        filteredItems = new Vector<ContentInfo>();
        this.context = context;
        adapter = new SearchResultAdapter(this, context);
        placeholderIcon = new ColorDrawable(Color.GRAY);
        webSearchLabel = context.getString(R.string.web_search);
    }

    /**
     * Stores the lowercase full pinyin in description, the initials in packageName and a per-char
     * tag array in tags. Spaces, and non-ASCII chars with no pinyin reading, add nothing and leave
     * their tag null; other ASCII chars are copied as they are. Example: "A音乐" gives description
     * "ayinyue" and packageName "ayy". A null text leaves i untouched.
     */
    public static void fillPinyin(String text, ContentInfo i) {
        if (text != null) {
            text = text.trim();
            StringBuilder shortTran = new StringBuilder("");// 首字母
            StringBuilder longTran = new StringBuilder("");// 拼音
            char[] chars = text.toCharArray();
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            String[] h_tags = new String[chars.length];
            // The pinyin of the whole text picks each char's reading in words such as 音乐 (yinyue).
            String whole = "";
            try {
                whole = PinyinHelper.toHanYuPinyinString(text, format, "", true).replace(" ", "").toLowerCase();
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            for (int i1 = 0; i1 < chars.length; i1++) {
                if (chars[i1] > 128) {
                    try {
                        String[] datas = PinyinHelper.toHanyuPinyinStringArray(chars[i1], format);
                        if (datas != null) {
                            String temp = datas[0];
                            // Of the char's readings, takes the first for which the pinyin built
                            // so far plus that reading is a prefix of whole: after "yin", a
                            // reading "yue" fits "yinyue" and "le" does not. With no fit, the
                            // first reading stays.
                            for (String d : datas) {
                                if (whole.startsWith(longTran.toString().toLowerCase() + d)) {
                                    temp = d;
                                    break;
                                }
                            }
                            shortTran.append(temp.charAt(0));
                            longTran.append(temp);
                            h_tags[i1] = temp.toLowerCase();
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                } else {
                    // 处理空格
                    if (chars[i1] == ' ') {
                        continue;
                    }
                    shortTran.append(chars[i1]);
                    longTran.append(chars[i1]);
                    h_tags[i1] = String.valueOf(chars[i1]).toLowerCase();
                }
            }
            i.setDescription(longTran.toString().toLowerCase());
            i.setPackageName(shortTran.toString().toLowerCase());
            i.setTags(h_tags);
        }
    }

    @Override
    protected void onLoaded(AsyncResult<Vector<ContentInfo>> result) {
        Vector<ContentInfo> data = result.getData();
        if (data == null) {
            Log.w(tag, "data is null");
        }
        dataLoading = false;
        // Posts the rest of the work to the handler; dataLoading is cleared first.
        handler.post(new SearchLoadedTask(this));
    }

    /**
     * Needs createView to have run first, since footerView is used. An empty or null keyword
     * clears the list and hides the footer.
     */
    public void filter(String keyword) {
        this.keyword = keyword;
        filteredItems.clear();
        if (items == null || TextUtils.isEmpty(keyword)) {
            adapter.setItems(filteredItems);
            footerView.setVisibility(View.GONE);
            return;
        }
        // Only the keyword is lowercased; description and packageName are already lowercase, while
        // title is compared as stored.
        keyword = keyword.toLowerCase();
        ContentInfo header;
        // firstAppPos and firstContactPos hold the index in filteredItems of the first app and the
        // first contact; -1 means none.
        int firstAppPos = -1, firstContactPos = -1, pos = -1;
        for (ContentInfo i : items) {
            if (i.getDescription().startsWith(keyword) || i.getPackageName().startsWith(keyword)
                    || i.getTitle().startsWith(keyword)) {
                pos++;
                filteredItems.add(i);
                if (i.getType() == 0 && firstAppPos < 0) {
                    firstAppPos = pos;
                } else if (i.getType() == 1 && firstContactPos < 0) {
                    firstContactPos = pos;
                }
            }
        }
        // Example: matches [app, app, contact] give firstAppPos 0 and firstContactPos 2; the app
        // header goes in at 0, giving [header, app, app, contact].
        if (firstAppPos > -1) {
            header = new ContentInfo();
            header.setType(-1);
            header.setTitle(context.getString(R.string.app_header_title));
            filteredItems.add(firstAppPos, header);
        }
        if (firstContactPos > -1) {
            header = new ContentInfo();
            header.setType(-1);
            header.setTitle(context.getString(R.string.contact_header_title));
            // The loader adds every app before any contact, so an app header always sits before
            // the first contact and shifts it by one; in the example, the contact header goes in
            // at 3.
            firstContactPos = firstAppPos >= 0 ? firstContactPos + 1 : firstContactPos;
            filteredItems.add(firstContactPos, header);
        }

        adapter.setItems(filteredItems);
        if (contentView instanceof ListView) {
            ((ListView) contentView).setAdapter(adapter);
        }
        footerView.setVisibility(View.VISIBLE);
        footerView.setText(webSearchLabel);
    }

    @Override
    protected View createView() {
        // Without a parent view a bare ListView is made; otherwise the search_content list in the
        // parent layout is used.
        ListView listView = null;
        if (parentView == null) {
            listView = new ListView(context);
        } else {
            listView = (ListView) parentView.findViewById(R.id.search_content);
        }
        footerView = (TextView) LayoutInflater.from(context).inflate(R.layout.search_footer, null);
        listView.setDividerHeight(0);
        // The footer is attached here, before filter sets any adapter, and it gets this pager as
        // its click listener.
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(this);
        footerView.setOnClickListener(this);
        return listView;
    }

    @Override
    protected DataLoader<Vector<ContentInfo>> createDataSource() {
        return new SearchDataLoader(this);
    }

    @Override
    public void onClick(View v) {
        // Acts only on a footer click with a non-empty keyword; the keyword is URI-encoded into a
        // search URL passed to UrilShowActivity under key-url-str.
        if (v.getId() == R.id.sea_footer && !TextUtils.isEmpty(keyword)) {
            Intent urlintent = new Intent();
            urlintent.setClass(context, UrilShowActivity.class);
            // NEW_TASK is required because context need not be an Activity.
            urlintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            urlintent.putExtra("key-url-str", "http://m.baidu.com/s?word=" + Uri.encode(keyword));
            context.startActivity(urlintent);

            if (listener != null) {
                listener.onClick(this, v, 4);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is read through the adapter; header rows (type -1) launch nothing but still
        // reach the listener.
        ContentInfo i = (ContentInfo) adapter.getItem(position);
        if (i.getType() == 0) {
            String packageName = i.getSubtitle();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // getLaunchIntentForPackage returns null when the package has no launch activity, and
            // a toast is shown instead.
            if (intent == null) {
                Toast.makeText(context, "intent is null", Toast.LENGTH_SHORT).show();
            } else {
                context.startActivity(intent);
            }
        } else if (i.getType() == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, i.getUri());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        if (listener != null) {
            listener.onClick(this, view, 3);
        }
    }
}
