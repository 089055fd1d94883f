/*
 * Checks the layouts and custom widgets against the real resource table. Every layout file is
 * inflated and any failures are gathered. TitleBar, RowView, SwitchRowView and ContainerRowView
 * are built from attribute sets whose values all differ, so an attribute read at the wrong index
 * shows up as a wrong value.
 */
package com.zalrivio.client;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivio.client.widget.ContainerRowView;
import com.zalrivio.client.widget.RowDescriptor;
import com.zalrivio.client.widget.RowView;
import com.zalrivio.client.widget.SwitchRowView;
import com.zalrivio.client.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's resources as its screens use them: every layout inflates, with the custom views in it,
 * and the widgets read each styleable index as the attribute it stands for, a size in pixels on a
 * dense screen too.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Themed with AppTheme so layouts and widgets that resolve theme attributes can find them.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void everyLayoutOfTheAppInflates() {
        // Listed from the source tree relative to the working directory; list() gives null if that
        // folder is absent, and the loop then throws.
        String[] files = new File("src/main/res/layout").list();
        List<String> broken = new ArrayList<>();
        for (String file : files) {
            String name = file.replace(".xml", "");
            // A name with no layout resource gives id 0, which the inflater rejects with an
            // exception that lands in broken.
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                // The widget layouts are <merge> roots and need their parent.
                LayoutInflater.from(context).inflate(id, new FrameLayout(context), name.startsWith("widget_"));
            } catch (RuntimeException e) {
                // Failures are gathered instead of thrown, so one run names every broken layout.
                broken.add(name + ": " + e);
            }
        }
        // The count check stops an empty or wrong folder from passing with nothing inflated.
        assertTrue(files.length > 60);
        // Comparing with an empty list prints the broken names and their errors on failure.
        assertEquals(new ArrayList<String>(), broken);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void titleBarReadsEachAttributeByItsIndex() {
        // Each attribute has its own distinct value, so each text, colour and background shows
        // which attribute was read.
        TitleBar bar = new TitleBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "标题")
                .addAttribute(R.attr.titleTextSize, "21px")
                .addAttribute(R.attr.titleTextColor, "#ffff0000")
                .addAttribute(R.attr.leftTextColor, "#ff00ff00")
                .addAttribute(R.attr.leftButtonGone, "true")
                .addAttribute(R.attr.rightButtonGone, "false")
                .addAttribute(R.attr.leftBackground, "#ff111111")
                .addAttribute(R.attr.leftText, "返回")
                .addAttribute(R.attr.rightTextColor, "#ff0000ff")
                .addAttribute(R.attr.rightBackground, "#ff222222")
                .addAttribute(R.attr.rightText, "保存")
                .build());
        TextView title = bar.getTitleView();
        Button left = bar.getLeftButton();
        Button right = bar.getRightButton();
        assertEquals("标题", title.getText().toString());
        // On xxhdpi the density is 3, so a size taken as dp would give 63; getting 21 shows the px
        // value passed through unscaled.
        assertEquals(21f, title.getTextSize(), 0.01f);
        assertEquals(0xffff0000, title.getCurrentTextColor());
        // leftButtonGone true hides the left button, while rightButtonGone false leaves the right
        // one visible; both still carry their own text and colours.
        assertEquals(View.GONE, left.getVisibility());
        assertEquals("返回", left.getText().toString());
        assertEquals(0xff00ff00, left.getCurrentTextColor());
        // The colour backgrounds arrive as ColorDrawable, whose colour is compared as an ARGB int.
        assertEquals(0xff111111, ((ColorDrawable) left.getBackground()).getColor());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("保存", right.getText().toString());
        assertEquals(0xff0000ff, right.getCurrentTextColor());
        assertEquals(0xff222222, ((ColorDrawable) right.getBackground()).getColor());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void rowViewsReadEachAttributeByItsIndexAndShowTheirDescriptor() {
        // One attribute set serves both RowView and SwitchRowView, so both read textSize from the
        // same index.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "资料")
                .addAttribute(R.attr.icon, "@mipmap/ic_delete")
                .addAttribute(R.attr.textSize, "17px")
                .build();
        RowView row = new RowView(context, attrs);
        TextView label = row.findViewById(R.id.mWidgetRowLabel);
        assertEquals("资料", label.getText().toString());
        assertEquals(17f, label.getTextSize(), 0.01f);
        // The icon is checked by the resource id its drawable was created from.
        assertEquals(R.mipmap.ic_delete,
                shadowOf(((ImageView) row.findViewById(R.id.mWidgetRowIconImg)).getDrawable()).getCreatedFromResId());
        SwitchRowView switchRow = new SwitchRowView(context, attrs);
        assertEquals(17f, ((TextView) switchRow.findViewById(R.id.mWidgetRowLabel)).getTextSize(), 0.01f);

        // A descriptor without an action shows the row, with no arrow.
        ContainerRowView container = new ContainerRowView(context);
        // The data is given first and the views are refreshed after it; the visibility checks
        // follow both calls.
        container.initailizeData(new RowDescriptor());
        container.notifyDataChanged();
        switchRow.initailizeData(new RowDescriptor());
        switchRow.notifyDataChanged();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, container.findViewById(R.id.mWidgetRowActionBtn).getVisibility());
        assertEquals(View.VISIBLE, switchRow.getVisibility());
    }
}
