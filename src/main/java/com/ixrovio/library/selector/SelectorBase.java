package com.ixrovio.library.selector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.selector.annotation.BindByName;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One list of key/value entries, read from the asset file named by the subclass's BindByName,
 * one "key=value" line per entry. Keys are decimal numbers; in lists that allow several choices
 * each key is one bit (1, 2, 4, ...), and a choice of several is stored as the sum of their keys.
 */
public abstract class SelectorBase implements Serializable {
    private static final String DELIMITER = ", ";

    /**
     * The current choice: one key, a sum of keys, or "".
     */
    public String selected = "";

    private transient List<Map.Entry<String, String>> mDataList = new ArrayList<>();

    /**
     * Loads the entries in file order. SelectorManager passes its context, which nobody sets, so
     * a null context means the application.
     */
    public void init(Context context) {
        if (context == null) {
            context = BaseApp.getInstance();
        }
        BindByName bind = getClass().getAnnotation(BindByName.class);
        if (bind == null) {
            return;
        }
        String name = bind.dataPath().replace(".mustache", "");
        List<Map.Entry<String, String>> dataList = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(bind.dataPath()), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int split = line.indexOf('=');
                if (split <= 0) {
                    continue;
                }
                String key = line.substring(0, split).trim();
                String value = line.substring(split + 1).trim();
                if (bind.isMultiLanguage()) {
                    int id = context.getResources().getIdentifier("m_" + name + "_" + key, "string",
                            context.getPackageName());
                    if (id != 0) {
                        value = context.getString(id);
                    }
                }
                dataList.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDataList = dataList;
    }

    public List<Map.Entry<String, String>> getCacheDataList() {
        return mDataList;
    }

    /**
     * The value of the selected key.
     */
    public String getData() {
        return getData(selected);
    }

    /**
     * The value of key, or "" when there is no such entry.
     */
    public String getData(String key) {
        for (Map.Entry<String, String> entry : mDataList) {
            if (entry.getKey().equals(key)) {
                return entry.getValue();
            }
        }
        return "";
    }

    public String getData(int mutiKeyType) {
        return getData(selected, mutiKeyType);
    }

    /**
     * With SelectorManager.MUTI_KEY_TYPE_SUM, key is a sum of keys and the result joins the
     * values of all keys in it, e.g. "3" gives "Man, Woman"; "" when none. Otherwise as
     * getData(key).
     */
    public String getData(String key, int mutiKeyType) {
        if (mutiKeyType != SelectorManager.MUTI_KEY_TYPE_SUM) {
            return getData(key);
        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return getMustacheData(Integer.parseInt(key), DELIMITER, "");
    }

    /**
     * The values of all entries whose key is contained in the sum key, joined with delimiter in
     * file order; defaultStr when there are none.
     */
    public String getMustacheData(Integer key, String delimiter, String defaultStr) {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> entry : getDataSetByKeys(String.valueOf(key))) {
            if (values.length() > 0) {
                values.append(delimiter);
            }
            values.append(entry.getValue());
        }
        return values.length() > 0 ? values.toString() : defaultStr;
    }

    /**
     * The entries whose key is contained in the sum keys, in file order; empty when keys is empty.
     */
    public Set<Map.Entry<String, String>> getDataSetByKeys(String keys) {
        Set<Map.Entry<String, String>> dataSet = new LinkedHashSet<>();
        if (TextUtils.isEmpty(keys)) {
            return dataSet;
        }
        int total = Integer.parseInt(keys);
        for (Map.Entry<String, String> entry : mDataList) {
            if (isContains(total, Integer.parseInt(entry.getKey()))) {
                dataSet.add(entry);
            }
        }
        return dataSet;
    }

    /**
     * True when all bits of key are set in total; never for key 0.
     */
    public boolean isContains(int total, int key) {
        return key != 0 && (total & key) == key;
    }

    /**
     * Shows the entries for picking, with the current choice marked, and reports the pick to
     * listener. Single choice reports on the tap; multiple choice on OK, with clear() when
     * nothing is picked.
     */
    public void showDataPickDialog(FragmentManager fm, int titleRes, boolean isMultiData, OnDataPickedListener listener) {
        DataPickDialog dialog = new DataPickDialog();
        dialog.mSelector = this;
        dialog.mTitleRes = titleRes;
        dialog.mMultiData = isMultiData;
        dialog.mListener = listener;
        dialog.show(fm, "DataPickDialog");
    }

    /**
     * The selectors are inner classes of SelectorManager, so a serialized selector is written
     * as a reference to the manager's own instance of its class and read back as that instance.
     */
    protected Object writeReplace() throws ObjectStreamException {
        return new SelectorRef(getClass());
    }

    private static class SelectorRef implements Serializable {
        private final Class<?> mSelectorClass;

        SelectorRef(Class<?> selectorClass) {
            mSelectorClass = selectorClass;
        }

        private Object readResolve() throws ObjectStreamException {
            for (Method getter : SelectorManager.class.getMethods()) {
                if (getter.getParameterTypes().length == 0 && getter.getReturnType() == mSelectorClass) {
                    try {
                        return getter.invoke(SelectorManager.getInstance());
                    } catch (ReflectiveOperationException e) {
                        break;
                    }
                }
            }
            throw new InvalidObjectException("No selector " + mSelectorClass.getName());
        }
    }

    /**
     * The pick dialog. Its selector and listener live only in memory, so when the system
     * re-creates it (e.g. after rotation) it closes itself.
     */
    public static class DataPickDialog extends DialogFragment {
        private SelectorBase mSelector;
        private int mTitleRes;
        private boolean mMultiData;
        private OnDataPickedListener mListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mSelector == null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final List<Map.Entry<String, String>> dataList = mSelector.getCacheDataList();
            String[] values = new String[dataList.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = dataList.get(i).getValue();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(mTitleRes)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListener.back();
                        }
                    });
            if (mMultiData) {
                int total = TextUtils.isEmpty(mSelector.selected) ? 0 : Integer.parseInt(mSelector.selected);
                final boolean[] checked = new boolean[values.length];
                for (int i = 0; i < checked.length; i++) {
                    checked[i] = mSelector.isContains(total, Integer.parseInt(dataList.get(i).getKey()));
                }
                builder.setMultiChoiceItems(values, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                });
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMultiPicked(dataList, checked);
                    }
                });
            } else {
                int checkedItem = -1;
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getKey().equals(mSelector.selected)) {
                        checkedItem = i;
                    }
                }
                builder.setSingleChoiceItems(values, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map.Entry<String, String> entry = dataList.get(which);
                        Set<Map.Entry<String, String>> picked = new LinkedHashSet<>();
                        picked.add(entry);
                        dismiss();
                        mListener.onDataPicked(picked, entry.getKey(), entry.getValue(), which);
                    }
                });
            }
            return builder.create();
        }

        private void onMultiPicked(List<Map.Entry<String, String>> dataList, boolean[] checked) {
            Set<Map.Entry<String, String>> picked = new LinkedHashSet<>();
            StringBuilder keys = new StringBuilder();
            StringBuilder values = new StringBuilder();
            int sum = 0;
            for (int i = 0; i < checked.length; i++) {
                if (!checked[i]) {
                    continue;
                }
                Map.Entry<String, String> entry = dataList.get(i);
                picked.add(entry);
                keys.append(keys.length() > 0 ? DELIMITER : "").append(entry.getKey());
                values.append(values.length() > 0 ? DELIMITER : "").append(entry.getValue());
                sum += Integer.parseInt(entry.getKey());
            }
            if (picked.isEmpty()) {
                mListener.clear();
            } else {
                mListener.onDataPicked(picked, keys.toString(), values.toString(), sum);
            }
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            mListener.back();
        }
    }
}
