/*
 * Fills a description layout with the parent's alert: number, name, date, loop, address, route and
 * building details. update runs once when the view is inflated and again whenever the parent
 * refreshes its tabs; it reads the view stored in onCreateView, so it needs that view to exist
 * first. The address becomes an underlined link when the alert has a coordinate and the arguments
 * enable it; tapping the link asks the parent to move to the map tab unless the alert is
 * cancelled, in which case a toast is shown.
 */
package com.quanovik.gbr.activity.fragment.alert;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovik.gbr.R;
import com.quanovik.gbr.entity.Alert;

public class AlertDescriptionFragment extends BaseDetailsFragment {

    /**
     * Boolean argument read by update; DetailsFragment sets it to true for tab 0.
     */
    public static final String KEY_ADDRESS_LINK_ENABLE = "map_visible";
    /**
     * Tab title returned by BaseDetailsFragment.getTabTitle for position 0.
     */
    public static final String NAME = "Описание";

    private View view;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater li, ViewGroup vg , Bundle bundle ) {
        view = li.inflate(R.layout.fragment_alert_description , vg , false);
        update();
        return view;
    }

    /**
     * Looks up every view by id on each call, so it can be run again on the same view to show the
     * alert's current values.
     */
    public void update() {

        ((TextView) view.findViewById(R.id.description_num)).setText(String.valueOf(getAlert().getCustNum()));
        ((TextView) view.findViewById(R.id.description_name)).setText(getAlert().getName());
        ((TextView) view.findViewById(R.id.description_date)).setText(getAlert().getFormatDate());
        ((TextView) view.findViewById(R.id.description_loop)).setText(getAlert().getLoop());

        TextView textViewAddress = (TextView) view.findViewById(R.id.description_address);
        // Plain text is used when the coordinate string is empty or the flag is false; getBoolean
        // returns false when the key is missing.
        if (getAlert().getCoordinate().isEmpty() || !getArguments().getBoolean(KEY_ADDRESS_LINK_ENABLE)) {
            textViewAddress.setText(getAlert().getAddress());
        } else {
            // The address is wrapped in <u> and parsed as HTML so that it shows underlined, which
            // means markup inside the address text is parsed too.
            textViewAddress.setText(Html.fromHtml("<u>" + getAlert().getAddress() + "</u>"));
            textViewAddress.setTextColor(getResources().getColor(R.color.text_color_link));
            textViewAddress.setOnClickListener(v -> {
                // The status is checked at click time, not when the listener is set, so a
                // cancellation made after the view was built is still respected.
                if (getAlert().getStatus() != Alert.Status.CANCEL)
                    getParent().showAlertOnMap();
                else
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.fragment_description_fail_show_alert_on_map),
                            Toast.LENGTH_LONG).show();
            });
        }
        ((TextView) view.findViewById(R.id.description_route)).setText(getAlert().getDescription().getRoute());

        ((TextView) view.findViewById(R.id.description_general)).setText(
                Html.fromHtml("Подъезд: <big>" + getAlert().getDescription().getPorch() + "</big>;   Этаж: <big>" +
                        getAlert().getDescription().getLevel() + "</big>;   Комнат: <big>" +
                        getAlert().getDescription().getRooms() + "</big>"));

        ((TextView) view.findViewById(R.id.description_window)).setText(Html.fromHtml(
                "Всего: <big>" + getAlert().getDescription().getWindows() + "</big>;   Фасад: <big>" +
                getAlert().getDescription().getFronts() + "</big>;   Торец: <big>" +
                getAlert().getDescription().getFace() + "</big>;   Тыл: <big>" +
                getAlert().getDescription().getRear() + "</big>"));

        ((TextView) view.findViewById(R.id.description_balcon)).setText(getAlert().getDescription().getBalcony());
        ((TextView) view.findViewById(R.id.description_code_porch)).setText(getAlert().getDescription().getCodePorch());
        ((TextView) view.findViewById(R.id.description_type_house)).setText(getAlert().getDescription().getTypeBuild());
        ((TextView) view.findViewById(R.id.description_additionally))
                .setText(getAlert().getDescription().getAdditionally());
    }
}
