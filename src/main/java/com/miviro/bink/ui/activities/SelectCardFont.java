/*
 * Lets the user pick a font name from a list and an optional colour from a grid, then returns both
 * as JSON to the caller. The font list arrives as a JSON string in the starting intent's extras
 * and is parsed before the list adapter is built, and a font tap copies just its name into
 * selectedFont. Colour taps keep at most one grid cell checked by rebuilding the state list and
 * the adapter each time, and selectedPosition tracks that cell, or -1 for none. The confirm button
 * turns selectedPosition into a hex colour, serialises the font and finishes with result code
 * SELECT_FONT_RESULT.
 */
package com.miviro.bink.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.miviro.androidframework.util.converter.ConvertUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.ColorItemStatus;
import com.miviro.bink.models.Font;
import com.miviro.bink.tagging.FlurryUtil;
import com.miviro.bink.ui.adapters.SelectColorAdapter;
import com.miviro.bink.ui.adapters.SelectFontAdapter;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectCardFont extends BaseActivity
        implements View.OnClickListener,
                   AdapterView.OnItemClickListener {

    /**
     * Extra key under which returnFont puts the chosen font as JSON.
     */
    public static final String FONT = "FONT";
    /**
     * Result code set by returnFont in place of RESULT_OK, so callers have to match on this value.
     */
    public static final int SELECT_FONT_RESULT = 2;

    private Button confirmButton;

    private List<Font> fonts;
    /**
     * Starts as an empty Font; a font tap sets its name and confirming sets its colour.
     */
    private Font selectedFont;

    private ListView fontList;

    GridView colorGrid;
    SelectColorAdapter colorAdapter;

    /**
     * Index into both the colour grid and R.array.color_codes, or -1 when no colour is checked.
     */
    int selectedPosition;

    /**
     * One entry per colour code; after a grid tap it is replaced with the adapter's shared static
     * states.
     */
    List<ColorItemStatus> colorItemStates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setView(R.layout.activity_card_font);
        configureToolbar();
    }

    @Override
    protected void instantiateViewObjects() {

        confirmButton = (Button) ViewUtil.findById(this, R.id.confirm_button);
        colorGrid = (GridView) ViewUtil.findById(this, R.id.color_grid);
        fontList = (ListView) ViewUtil.findById(this, R.id.fontListView);
    }

    @Override
    protected void loadViewObjectsData() {

        // Reset on each load, so a confirm without any font tap returns a Font with only its
        // colour set, and that colour is null when no colour was picked.
        selectedFont = new Font();
        selectedPosition = -1;

        // fonts is parsed only when extras exist, from the string stored under CardTemplate.FONTS.
        if (!Objects.equal(getIntent().getExtras(), null)) {
            fonts = ParseUtil.parseJsonToList(getIntent().getExtras().getString(CardTemplate.FONTS), Font.class);
        }
    }

    private List<ColorItemStatus> buildColorStates() {

        colorItemStates = new ArrayList<>();
        // Only the length of the colour-code array is used here, giving one unchecked state per
        // colour; for example five codes give five false states.
        List<String> colorNames = Arrays.asList(getResources().getStringArray(R.array.color_codes));
        int totalColors = colorNames.size();
        for (int i = 0; i < totalColors; i++) {
            colorItemStates.add(new ColorItemStatus(false));
        }

        return colorItemStates;
    }

    @Override
    protected void configureViewObjects() {

        confirmButton.setOnClickListener(this);

        // Reads fonts, so loadViewObjectsData must have run before this.
        SelectFontAdapter fontAdapter = new SelectFontAdapter(this, fonts);
        fontList.setAdapter(fontAdapter);
        fontList.setOnItemClickListener(this);

        // The adapter and getSelectedColorHex both index R.array.color_codes, so a grid position
        // is also a colour index.
        colorAdapter = new SelectColorAdapter(this, buildColorStates(), R.array.color_codes);
        colorGrid.setAdapter(colorAdapter);
        configureColorGrid();
    }

    /**
     * This only wires colour taps; each tap rebuilds the state list and sets a
     * new adapter on the grid.
     */
    private void configureColorGrid() {

        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the toggle runs; tapping a checked colour again clears it below.
                selectedPosition = position;
                List<ColorItemStatus> updatedColorsStates = new ArrayList<>();
                // When the adapter's static states are null, the new list is sized from
                // colorItemStates built in buildColorStates and checks only the tapped cell.
                if (Objects.equal(SelectColorAdapter.getColorsStates(), null)) {
                    for (int i = 0; i < colorItemStates.size(); ++i) {
                        if (Objects.equal(i, position)) {
                            updatedColorsStates.add(new ColorItemStatus(true));
                        }
                        else {
                            updatedColorsStates.add(new ColorItemStatus(false));
                        }
                    }
                    colorGrid.setAdapter(new SelectColorAdapter(SelectCardFont.this, updatedColorsStates, R.array.color_codes));
                }
                else {
                    // Here the tapped cell is toggled and every other cell unchecked; for example
                    // states [off, on, off] tapped at 1 become all off with selectedPosition -1,
                    // while a tap at 2 gives [off, off, on] with selectedPosition 2.
                    colorItemStates = SelectColorAdapter.getColorsStates();
                    for (int i = 0; i < colorItemStates.size(); ++i) {
                        if (Objects.equal(i, position)) {
                            if (Objects.equal(colorItemStates.get(position).isChecked(), false)) {
                                updatedColorsStates.add(new ColorItemStatus(true));
                            }
                            else {
                                updatedColorsStates.add(new ColorItemStatus(false));
                                selectedPosition = -1;
                            }
                        }
                        else {
                            updatedColorsStates.add(new ColorItemStatus(false));
                        }
                    }
                    colorGrid.setAdapter(new SelectColorAdapter(SelectCardFont.this, updatedColorsStates, R.array.color_codes));
                }
            }
        });
    }

    @Override
    protected void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.select_card_font_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.select_font));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // This case has no break, so after finish() control falls into default and super still
            // runs and supplies the return value.
            case android.R.id.home: {
                finish();
            }
            default: break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the name is copied; other fields of the tapped Font are not carried into the
        // result.
        selectedFont.setName(((Font) parent.getItemAtPosition(position)).getName());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.confirm_button:
                returnFont();
                break;

            default:
                break;
        }
    }

    private void returnFont() {
        Intent data = new Intent();
        // The colour is resolved only at confirm time, from whichever cell is checked then.
        selectedFont.setColor(getSelectedColorHex());
        data.putExtra(FONT, ParseUtil.parseObjectToJson(selectedFont));
        setResult(SELECT_FONT_RESULT, data);
        finish();
    }

    private String getSelectedColorHex() {

        String selectFontHex = null;
        // Returns null when no colour is checked; otherwise, for position 2, the third integer in
        // color_codes is converted by ConvertUtil to a hex string.
        if (selectedPosition > -1) {
            int[] colors = getResources().getIntArray(R.array.color_codes);
            selectFontHex = ConvertUtil.colorToHexString(colors[selectedPosition]);
        }
        return selectFontHex;
    }

    @Override
    protected void onStart() {

        super.onStart();
        // A Flurry session spans onStart to onStop, matched by endSession below.
        FlurryUtil.startSession(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        FlurryUtil.endSession(this);
    }
}
