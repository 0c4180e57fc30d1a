/*
 * Lets the user edit a search filter (price, favorite flag, item condition, keyword, zip code,
 * location range and category choices), stores it and signals MainActivity through a static flag.
 * onCreate inflates the layout, binds the views through ButterKnife, installs listeners in
 * setupViews and then fills the form from the stored SearchFilter in restoreFilter. submitSearch
 * reads the form back through a SearchFilterBuilder, saves the built filter, sets
 * MainActivity.needsReload and finishes with RESULT_OK. onBackPressed clears that flag instead, so
 * leaving without submitting requests no reload.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quabelix.R;
import com.quabelix.model.ItemCondition;
import com.quabelix.model.LocationScope;
import com.quabelix.model.SearchFilter;
import com.quabelix.model.SearchFilterBuilder;
import com.quabelix.model.UserProfile;
import com.quabelix.view.CategoryView;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;

public class SearchActivity extends Activity {

	@InjectView(R.id.header)
    Header header;
    @InjectView(R.id.edt_price)
    EditText priceField;
    @InjectView(R.id.cb_favorite)
    CheckBox favoriteCheckBox;
    @InjectView(R.id.edt_keyword)
    EditText keywordField;
    @InjectView(R.id.edt_zip_code)
    EditText zipCodeField;
    @InjectView(R.id.btn_submit)
    Button submitButton;
    @InjectView(R.id.category_view)
    CategoryView categoryView;

    @InjectView(R.id.tv_select_all)
    TextView selectAllView;
    @InjectView(R.id.tv_reset)
    TextView resetView;

    @InjectView(R.id.rg_condition)
    RadioGroup conditionGroup;
    @InjectView(R.id.rbtn_new)
    RadioButton newButton;
    @InjectView(R.id.rbtn_used)
    RadioButton usedButton;
    @InjectView(R.id.rbtn_both)
    RadioButton bothButton;

    @InjectView(R.id.rg_range)
    RadioGroup rangeGroup;
    @InjectView(R.id.rbtn_town)
    RadioButton townButton;
    @InjectView(R.id.rbtn_city)
    RadioButton cityButton;
    @InjectView(R.id.rbtn_state)
    RadioButton stateButton;
    @InjectView(R.id.rbtn_country)
    RadioButton countryButton;
    @InjectView(R.id.rbtn_world)
    RadioButton worldButton;

    /**
     * Must run after ButterKnife.inject because it uses bound fields, and before restoreFilter so
     * the range listener is already installed when the saved range button is checked and that
     * button gets its highlight color.
     */
    private void setupViews() {
        header.setHeaderTitle(getResources().getString(R.string.search));
        header.setMenuType(MenuType.BACK);

        // Repaints all five range buttons gray and then the newly checked one green, so the
        // highlighted label follows the selection; the buttons are looked up again by id rather
        // than through the bound fields.
        rangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				((RadioButton)findViewById(R.id.rbtn_town)).setTextColor(getResources().getColor(R.color.gray));
				((RadioButton)findViewById(R.id.rbtn_city)).setTextColor(getResources().getColor(R.color.gray));
				((RadioButton)findViewById(R.id.rbtn_state)).setTextColor(getResources().getColor(R.color.gray));
				((RadioButton)findViewById(R.id.rbtn_country)).setTextColor(getResources().getColor(R.color.gray));
                ((RadioButton)findViewById(R.id.rbtn_world)).setTextColor(getResources().getColor(R.color.gray));
				((RadioButton)findViewById(checkedId)).setTextColor(getResources().getColor(R.color.primary_green));
			}
		});

        // The check box has already toggled when onClick runs, so for a user who is not signed in
        // the tap is undone at once and a login prompt appears; signed-in users keep whatever
        // state the tap produced.
        favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserProfile.getCurrentUser() == null) {
                    favoriteCheckBox.setChecked(false);
                    Toast.makeText(SearchActivity.this, getResources().getString(R.string.msg_please_login_to_enable_this), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Copies a saved filter back into the form; when load returns null nothing is stored and the
     * layout's initial states stay as they are.
     */
    private void restoreFilter() {
        SearchFilter filter = SearchFilter.load(this);

        if (filter == null) {
            return;
        }

        // Apply price
        Float price = filter.getPrice();

        // A price of 0 or less leaves the field empty, which is also what submitSearch turns into
        // 0; a stored 12.5 is shown as "12.5".
        if (price > 0) {
            priceField.setText("" + price);
        }

        // Apply favorite status
        if (UserProfile.getCurrentUser() != null && filter.isFavorite()) {
            // Favorite is restored only for a signed-in user, so someone not signed in never
            // starts with the box checked even if the stored filter has it set.
            favoriteCheckBox.setChecked(true);
        }

        // Apply condition
        ItemCondition condition = filter.getCondition();

        // Any condition other than New or Used, including null, checks Both.
        if (condition == ItemCondition.New) {
            newButton.setChecked(true);
        } else if (condition == ItemCondition.Used) {
            usedButton.setChecked(true);
        } else {
            bothButton.setChecked(true);
        }

        // Apply keyword
        String keyword = filter.getKeyword();

        if (!TextUtils.isEmpty(keyword)) {
            keywordField.setText(keyword);
        }

        // Apply zip code
        String zipCode = filter.getZipCode();

        if (!TextUtils.isEmpty(zipCode)) {
            zipCodeField.setText(zipCode);
        }

        // Apply range
        LocationScope range = filter.getRange();

        // Any range not matched by these branches, including null, falls back to Country, the same
        // default submitSearch uses.
        if (range == LocationScope.Town) {
            townButton.setChecked(true);
        } else if (range == LocationScope.City) {
            cityButton.setChecked(true);
        } else if (range == LocationScope.State) {
            stateButton.setChecked(true);
        }else if (range == LocationScope.World) {
            worldButton.setChecked(true);
        }else {
            countryButton.setChecked(true);
        }

        // Apply categories
        boolean[] categories = filter.getCategories();

        // A null or empty array keeps the category view's current selection.
        if (categories != null && categories.length > 0) {
            categoryView.setSelection(categories);
        }
    }

    /**
     * Selects every category in the category view.
     */
    @OnClick(R.id.tv_select_all)
    void selectAllCategories() {
        categoryView.selectAll();
    }

    /**
     * Clears every category selection.
     */
    @OnClick(R.id.tv_reset)
    void resetCategories() {
        categoryView.deselectAll();
    }

    /**
     * Builds and saves a filter from the form; the defaults below apply where a field is empty or
     * no radio button is checked.
     */
    @OnClick(R.id.btn_submit)
    void submitSearch() {
        float price = 0f; // default value
        ItemCondition condition = ItemCondition.Both; // default value
        LocationScope range = LocationScope.Country; // default value

        String strPrice = priceField.getText().toString();

        // An empty field keeps price at 0. Text that Float.parseFloat cannot read is refused and
        // nothing is saved.
        if (!TextUtils.isEmpty(strPrice)) {
            try {
                price = Float.parseFloat(strPrice);
            } catch (NumberFormatException e) {
                Toast.makeText(this, getResources().getString(R.string.msg_please_enter_valid_price), Toast.LENGTH_LONG).show();
                return;
            }
        }

        boolean favorite = favoriteCheckBox.isChecked();

        // getCheckedRadioButtonId returns -1 when nothing is checked, and that case, like any id
        // other than Both or New, maps to Used, so the Both default above is always replaced.
        int conditionId = conditionGroup.getCheckedRadioButtonId();

		if (conditionId == R.id.rbtn_both) {
			condition = ItemCondition.Both;
		} else if (conditionId == R.id.rbtn_new) {
			condition = ItemCondition.New;
		} else {
			condition = ItemCondition.Used;
		}

		// Unlike condition, an unchecked range group (-1) matches no branch and keeps the Country
		// default.
		int rangeId = rangeGroup.getCheckedRadioButtonId();

        if (rangeId == R.id.rbtn_town) {
            range = LocationScope.Town;
        } else if (rangeId == R.id.rbtn_city) {
            range = LocationScope.City;
        } else if (rangeId == R.id.rbtn_state) {
            range = LocationScope.State;
        } else if (rangeId == R.id.rbtn_country) {
            range = LocationScope.Country;
        } else if (rangeId == R.id.rbtn_world) {
            range = LocationScope.World;
        }

		String keyword = keywordField.getText().toString();
		String zipCode = zipCodeField.getText().toString();

        // One flag per category, in the view's order; with three categories and only the second
        // selected the array is {false, true, false}. The category list is fetched again on each
        // step rather than held in a local.
        boolean[] categories = null;

        if (categoryView != null) {
            int n = categoryView.getCategories().size();
            categories = new boolean[n];

            for (int i = 0; i < n; i++) {
                categories[i] = categoryView.getCategories().get(i).isSelected();
            }
        }

        // Keyword and zip code go into the filter exactly as typed, possibly as empty strings; the
        // built filter is saved through this activity as its context.
        SearchFilterBuilder searchFilterBuilder = new SearchFilterBuilder();
        searchFilterBuilder.setPrice(price)
                .setFavorite(favorite)
                .setCondition(condition)
                .setKeyword(keyword)
                .setZipCode(zipCode)
                .setRange(range)
                .setCategories(categories)
                .build()
                .save(this);

        // Raises the static reload flag, reports RESULT_OK and closes the screen; onBackPressed
        // clears the same flag on the other way out.
        MainActivity.needsReload = true;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag here means backing out never leaves it raised by an earlier submit.
        // The slide animation is set after super.onBackPressed, which finishes the activity,
        // because overridePendingTransition applies to the transition just started.
        MainActivity.needsReload = false;
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and ButterKnife.inject after it,
        // since the views are looked up in the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_search);
        ButterKnife.inject(this);

        setupViews();
        restoreFilter();
    }
}
