/*
 * Hosts app widgets so that every view the host creates is a WidgetHostView, which lets the
 * desktop take over long-held touches; the widget id and provider info are not used when building
 * it.
 */
package desktop.CustomViews;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class WidgetHost extends AppWidgetHost {

    public WidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    public AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new WidgetHostView(context);
    }

}
