/*
 * Settings row that inflates a title, an auto-fitting subtitle, a checkbox switch, a detail view
 * and a separator, each configured from XML attributes. The switch, detail view and separator stay
 * hidden unless their attribute is true. bindPreference ties the switch to a boolean in the
 * default SharedPreferences: it loads the stored value into the switch and then writes back every
 * later change before forwarding it to the caller's listener.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ElreVan.Api.R;

public class ZWSettingRow extends ConstraintLayout
{
    // region 私有成员变量。
    private CheckBox switchButton;
    private ZWAutofitTextView subTitleView;
    private TextView titleView;
    private View detailView;
    private View separatorView;
    /**
     * Set by bindPreference and read by its change listener at each toggle, so binding again sends
     * later writes to the new key.
     */
    private String preferenceKey;
	// endregion

	// region 构造函数。
    public ZWSettingRow(Context context, AttributeSet attrs)
    {
		super(context, attrs);
		// Must run before the attributes are applied, since it assigns the child views they
		// configure.
		initViews(context);
		TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.ZWSettingRow);
		if (styles != null) {
			String title = styles.getString(R.styleable.ZWSettingRow_settingTitle);
			titleView.setText(title);
			String subTitle = styles.getString(R.styleable.ZWSettingRow_settingSubTitle);
			subTitleView.setText(subTitle);
			boolean showSwitch = styles.getBoolean(R.styleable.ZWSettingRow_switchSetting, false);
			if (!showSwitch) {
				switchButton.setVisibility(GONE);
			}
			boolean showDetail = styles.getBoolean(R.styleable.ZWSettingRow_detailSetting, false);
			if (!showDetail) {
				detailView.setVisibility(GONE);
			}
			boolean showSeperator = styles.getBoolean(R.styleable.ZWSettingRow_settingShowSeperate, false);
			if (!showSeperator) {
				separatorView.setVisibility(GONE);
			}
			styles.recycle();
		}
	}
	// endregion

	// region 私有方法。
    private void initViews(Context ctx) {
		// Inflating with attachToRoot true makes the row's children descendants of this view, so
		// the lookups below find them.
		LayoutInflater.from(ctx).inflate(R.layout.settingrow, this, true);
		titleView = (TextView) findViewById(R.id.settingTitle);
		subTitleView = (ZWAutofitTextView) findViewById(R.id.settingSubTitle);
		switchButton = (CheckBox) findViewById(R.id.settingSwitchButton);
		detailView = findViewById(R.id.settingDetailView);
		separatorView = findViewById(R.id.settingSeparteView);
	}
	// endregion

	// region 公共方法。
    /**
     * 返回是否开启。
     * @return 开启返回true。
     */
    public boolean isChecked() {
		return switchButton.isChecked();
	}

    /**
     * 绑定{@link CheckBox}的{@link SharedPreferences}。
     * @param srcKeyId 偏好资源字符ID。
     * @param defaultValue 默认值。
     * @param checkedListener {@link CheckBox}选择改变侦听器。
     * @return {@link CheckBox}是否被选择。
     */
    public boolean bindPreference(Context ctx, int srcKeyId, boolean defaultValue,
									final CompoundButton.OnCheckedChangeListener checkedListener) {
		final Context context = ctx;
		Resources res = context.getResources();
		preferenceKey = res.getString(srcKeyId);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean value =  prefs.getBoolean(preferenceKey, defaultValue);
		// The listener is removed before the stored value is set, so loading neither rewrites the
		// preference nor calls the caller's listener.
		switchButton.setOnCheckedChangeListener(null);
		switchButton.setChecked(value);
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
				editor.putBoolean(preferenceKey, isChecked);
				// commit writes synchronously on each toggle; the caller's listener runs only
				// after the value is stored.
				editor.commit();
				if (checkedListener != null) {
					checkedListener.onCheckedChanged(buttonView, isChecked);
				}

			}
		});
		// Returns the stored value, or defaultValue when the key is absent.
		return value;
	}
    
    /**
     * 显示分离视图。
     */
    public void showSeparator() {
		separatorView.setVisibility(VISIBLE);
	}

    /**
     * 获取开关按钮。
     * @return 开启开关按钮。
     */
    public CheckBox getSettingSwitchButton() {
		return switchButton;
	}

    /**
     * 获取子标题视图。
	 * @return 子标题视图。
     */
	public TextView getSubTitleView() {
		return subTitleView;
	}

	/**
	 * 获取标题视图。
	 * @return 标题视图。
	 */
	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * 设置开关按钮的选择状态。
	 * @param isChecked 是否选择开关按钮。
	 */
	public void setChecked(boolean isChecked) {
		// After bindPreference, a change of state here also stores the value and calls the
		// caller's listener through the switch's change listener.
		switchButton.setChecked(isChecked);
	}
	// endregion
}
