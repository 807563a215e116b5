package andromeda.galaxy.top.hindi.radio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogBuilder {
	/**
	 * Returns the dialog without showing it, so the caller must call show(). The caller context
	 * supplies strings and package info, while the themed wrapper styles both the content and the
	 * dialog.
	 */
	static AlertDialog createAboutDialog(Context caller){
		String appName = caller.getString(R.string.app_name);
		String dialogTitle = caller.getString(R.string.about_dialog_title, appName);
		ContextThemeWrapper themedContext = new ContextThemeWrapper(caller, R.style.AboutDialog);
		// A null parent is passed because setView later attaches the view to the dialog.
		View aboutDialogUI = View.inflate(themedContext, R.layout.about_dialog, null);
		// Set variable values
		TextView appVersion = (TextView)aboutDialogUI.findViewById(R.id.app_version);
		if(appVersion!=null){
			String versionName = getVersionName(caller);
			// Html.fromHtml lets markup in the formatted resource, and the bold tag around the
			// developer text, render as styling.
			appVersion.setText(
				Html.fromHtml(caller.getString(R.string.about_dialog_app_version, versionName)));
		}
		TextView appDeveloper = (TextView)aboutDialogUI.findViewById(R.id.app_developer);
		if(appDeveloper!=null){
			String developer = "<b>Sample Developer\u2122</b>";
			appDeveloper.setText(
				Html.fromHtml(caller.getString(R.string.about_dialog_developed_by, developer)));
			appDeveloper.setVisibility(View.VISIBLE);
		}
		TextView buildVersion = (TextView)aboutDialogUI.findViewById(R.id.build_version);
		if(buildVersion!=null){
			String buildVersionName = "4.0.8/298";
			// Unlike the version and developer lines, this text is set without Html.fromHtml, so
			// any markup in it appears literally.
			buildVersion.setText(
				caller.getString(R.string.about_dialog_build_version, buildVersionName));
		}
		TextView appCopyright = (TextView)aboutDialogUI.findViewById(R.id.copyright);
		if(appCopyright!=null){
			String year="2014";
			appCopyright.setText(
				caller.getString(R.string.about_dialog_copyright, year));
		}
		View separator = aboutDialogUI.findViewById(R.id.about_separator);
		if(separator!=null)
			separator.setVisibility(View.VISIBLE);
		View andromoSection = aboutDialogUI.findViewById(R.id.about_andromo);
		if(andromoSection!=null)
			andromoSection.setVisibility(View.GONE);
		View andromoLogo = aboutDialogUI.findViewById(R.id.andromo_logo);
		if(andromoLogo!=null)
			andromoLogo.setVisibility(View.GONE);
		View andromoBanner = aboutDialogUI.findViewById(R.id.andromo_banner);
		if(andromoBanner!=null)
			andromoBanner.setVisibility(View.GONE);
		ActivityTracker.initialize();
		View analyticsNotice = aboutDialogUI.findViewById(R.id.analytics_notice);
		if(analyticsNotice!=null)
			analyticsNotice.setVisibility(View.GONE);
		return new AlertDialog.Builder(themedContext)
			.setTitle(dialogTitle)
			.setView(aboutDialogUI)
			// Setting dismiss buttons
			.setPositiveButton(android.R.string.ok, null)
			// Set dialog icon
			.setIcon(R.drawable.ic_launcher_icon)
			// Return dialog object
			.create();
	}

	/**
	 * Reads versionName through PackageManager. If the package lookup throws
	 * NameNotFoundException, the empty default is kept, and the version line then shows the format
	 * with an empty value.
	 */
	private static String getVersionName(Context caller){
		String versionName = "";
		try{
			PackageInfo packageInfo;
			PackageManager packageManager = caller.getPackageManager();
			String packageName = caller.getPackageName();
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			versionName = packageInfo.versionName;
		}catch(PackageManager.NameNotFoundException nnfe){/*ignore and keep default*/}
		return versionName;
	}
}
