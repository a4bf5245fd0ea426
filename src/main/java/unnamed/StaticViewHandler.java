/*
 * Redraws a map view from messages: what 0 invalidates the view, other codes are ignored and any
 * exception is swallowed. With no Looper argument, it runs on the constructing thread's looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import ru.yandex.yandexmapkit.MapStaticView;

public final class StaticViewHandler extends Handler {

    public StaticViewHandler(MapStaticView mapStaticView)
    {
        view = mapStaticView;
    }

    @Override
    public void handleMessage(Message message)
    {
        try
        {
            switch(message.what)
            {
            case 0:
                view.invalidate();
                break;
            }
        }
        catch(Exception exception) { }
    }

    private final MapStaticView view;
}
