/*
 * Lazily created singleton that loads SkuDetails from the JSON asset google.skus.json with Gson.
 * readFileFromAssets returns the asset as one string, or an empty string when reading fails.
 * getData parses that string and falls back to an empty list if parsing throws.
 */
package com.ixrovio.dating.payment.manager;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrovio.library.app.BaseApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * bill help class
 */
public class PaymentTestManager {

    private static PaymentTestManager mInstance;
    public static PaymentTestManager getInstance(){
        if(mInstance == null){
            synchronized (PaymentTestManager.class){
                if(mInstance == null){
                    mInstance = new PaymentTestManager();
                }
            }
        }
        return mInstance;
    }

    public List<SkuDetails> getData() {
        try {
            String skusData = readFileFromAssets(BaseApp.getInstance(), "google.skus.json");
            Gson gson = new Gson();
            // The TypeToken carries the ArrayList<SkuDetails> element type, so Gson builds
            // SkuDetails elements rather than generic maps.
            return gson.fromJson(skusData,new TypeToken<ArrayList<SkuDetails>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * read from assets json file
     */
    private String readFileFromAssets(Context context, String fileName) {
        String result = "";
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;

        try {
            inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line;
            // Lines are joined without separators; JSON allows raw newlines only as whitespace
            // between tokens, so the parsed result is unchanged.
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped InputStreamReader, so the
                // second close has no further effect.
                if (null != bufReader) {
                    bufReader.close();
                }
                if (null != inputReader) {
                    inputReader.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return result;
    }
}
