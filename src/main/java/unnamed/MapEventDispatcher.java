/*
 * Consumer loop for its own thread: under the model's synObjectAction lock it takes and removes
 * the first queued event, or waits on that lock when the queue is empty. The event is then
 * delivered to every listener outside that lock but under the listener list's lock.
 */
package unnamed;

import java.util.List;

import ru.yandex.yandexmapkit.MapModel;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;

/**
 * Takes queued map events from the model and hands them to its listeners
 * until the model is destroyed.
 */
public class MapEventDispatcher implements Runnable {

	public MapEventDispatcher(MapModel mapModel)
	{
		model = mapModel;
	}

	@Override
	public void run()
	{
		while(!model.destroyed) 
			try
			{
				MapEvent mapEvent = null;
				synchronized(model.synObjectAction)
				{
					if(!model.mListYMapEvent.isEmpty())
					{
						mapEvent = (MapEvent)model.mListYMapEvent.getFirst();
						model.mListYMapEvent.remove(mapEvent);
					} else
					{
						// Waits with no timeout, so it resumes only when something notifies
						// synObjectAction; the loop then rechecks destroyed and the queue.
						model.synObjectAction.wait();
					}
				}
				if(mapEvent != null)
					synchronized(model.mYMapListeners)
					{
						for(OnMapListener onMapListener : (List<OnMapListener>) model.mYMapListeners)
							onMapListener.onMapActionEvent(mapEvent);
					}

			}
		catch(Exception exception) { }
	}

	final MapModel model;
}
