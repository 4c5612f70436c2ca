/*
 * GWT.create builds the shared INSTANCE, whose moreDetails text labels the chart popup's button.
 */
package pribevio.page.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Constants;

/**
 * The page's texts, from I18nConstants.properties.
 */
public interface I18nConstants extends Constants {

	I18nConstants INSTANCE = GWT.create(I18nConstants.class);

	String moreDetails();
}
