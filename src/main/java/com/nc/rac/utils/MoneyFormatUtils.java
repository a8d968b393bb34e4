/*
 * Converts between display strings and doubles for money amounts and plain numbers. Its focus
 * listeners switch an EditText between a plain editable value while focused and a formatted
 * two-decimal value once focus leaves. Every conversion goes through scale, which pads to two
 * decimals for display and strips trailing zeros before parsing.
 */
package com.nc.rac.utils;

import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MoneyFormatUtils {

    /**
     * Money uses grouping, so with dot decimals 1234.5 formats as 1,234.5, which formatMoney pads
     * to 1,234.50; both formats round to at most two decimals.
     */
    static DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
    static DecimalFormat doubleFormat = new DecimalFormat("##.##");

    public static View.OnFocusChangeListener numberInputListener = new View.OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {

            try {

                // A non-EditText view or any parse failure is swallowed by the empty catch,
                // leaving the text unchanged.
                EditText tv = (EditText) v;

                if (hasFocus) {


                    tv.setText(BigDecimal.valueOf(parseNumber(tv.getText().toString())).toPlainString());
                } else {

                    tv.setText(formatNumber(Double.valueOf(tv.getText().toString())));
                }

            } catch (Exception e) {

            }
        }

    };
    public static View.OnFocusChangeListener moneyInputListener = new View.OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {

            try {

                EditText tv = (EditText) v;

                if (hasFocus) {

                    // Plain digits, also from ten million up, where a double prints in E notation.
                    tv.setText(BigDecimal.valueOf(parseMoney(tv.getText().toString())).toPlainString());
                    tv.setSelection(tv.length());
                } else {

                    // Double.valueOf rejects grouping commas, so text still holding a formatted
                    // value such as 1,234.50 throws and is left as it is.
                    tv.setText(formatMoney(Double.valueOf(tv.getText().toString())));
                }

            } catch (Exception e) {

            }
        }

    };

    /**
     * 格式化至金额形式
     */
    public static String formatMoney(double money) {
        return scale(decimalFormat.format(money), 1);
    }

    /**
     * 金额字符串转数字
     */
    public static double parseMoney(String money) throws Exception {
        String res = scale(money, -1);
        return decimalFormat.parse(res).doubleValue();
    }

    /**
     * 格式化至浮点形式
     */
    public static String formatNumber(double number) {
        return scale(doubleFormat.format(number), 1);
    }

    /**
     * 浮点字符串转数字
     */
    public static double parseNumber(String number) throws Exception {
        String res = scale(number, -1);
        return doubleFormat.parse(res).doubleValue();
    }

    public static String scale(String data, int flag) {

        if (flag == -1) {

            // Zeros are stripped only after a decimal point: 100 stays 100, 12.500 becomes 12.5,
            // and 3.00 becomes 3. and then 3.
            while (data.endsWith("0") && data.contains(".")) {

                data = data.substring(0, data.length() - 1);
            }
            if (data.endsWith(".")) {
                data = data.substring(0, data.length() - 1);
            }

        } else if (flag == 1) {

            // Forces exactly two decimals: 7 becomes 7.00, 7.5 becomes 7.50, and a longer fraction
            // is cut, not rounded; any flag other than 1 or -1 returns data unchanged.
            if (data.contains(".")) {
                String temp1 = data.substring(0, data.lastIndexOf("."));
                String temp2 = data.substring(data.lastIndexOf("."));
                if (temp2.length() == 1) {
                    temp2 += "00";
                } else if (temp2.length() == 2) {
                    temp2 += "0";
                } else if (temp2.length() > 3) {
                    temp2 = temp2.substring(0, 3);
                }
                data = temp1 + temp2;
            } else {
                data += ".00";
            }
        }


        return data;
    }
}
