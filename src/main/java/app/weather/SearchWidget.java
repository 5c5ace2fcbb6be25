package app.weather;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.util.StudioUtils;

/**
 * Desktop search box. A tap opens the taskbar's search panel with its text field focused and the
 * keyboard up, where the typed text finds apps or goes to a web search.
 */
public class SearchWidget {
    private View viewContainer;
    private Context context;

    public SearchWidget(Context context) {
        this.context = context;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.search_widget, null, false);
        WidgetSupport.paintBackground(context, viewContainer.findViewById(R.id.ll_bg));
        viewContainer.findViewById(R.id.tv_search_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });
    }

    public View getViewContainer() {
        return viewContainer;
    }

    private void openSearch() {
        Activity activity = (Activity) context;
        View searchPanel = activity.findViewById(R.id.search_panel);
        if (searchPanel == null) {
            return;
        }
        searchPanel.setVisibility(View.VISIBLE);
        EditText et_search = activity.findViewById(R.id.et_search);
        if (et_search != null) {
            et_search.requestFocus();
            StudioUtils.showSoftKeyboard(context, et_search);
        }
    }
}
