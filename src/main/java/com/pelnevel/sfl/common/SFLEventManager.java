package com.pelnevel.sfl.common;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A singleton that routes events to handlers by topic string. Handlers are kept in HashSets, so
 * registering the same handler twice for a topic still gives one call, and call order is
 * unspecified.
 */
public class SFLEventManager
{
    private static SFLEventManager self = null;

    public static synchronized SFLEventManager instance()
    {
        if (self == null)
        {
            self = new SFLEventManager();
        }
        return self;
    }

    public enum EventStatus
    {
        NOT_HANDLED, PARTIALLY_HANDLED, FULLY_HANDLED, DONT_CARE // "don't care" status only used for EventHandlers, not for event processing results.
    };

    public interface EventHandler
    {
        public EventStatus handleEvent(SFLEvent event);
    }

    private static final String ALL_EVENT_TOPICS = "EventManager.AllEvents";

    private Map<String, Set<EventHandler>> handlerMap;

    private SFLEventManager()
    {
        handlerMap = new HashMap<String, Set<EventHandler>>();
    }

    public void registerEventTopics(EventHandler handler, String... topics)
    {
        if (handler != null && topics != null)
        {
            for (String topic : topics)
            {
                if (topic != null)
                {
                    // This creates the topic's set on first registration.
                    getCurrTopicHandlers(topic).add(handler);
                }
            }
        }
    }

    /*
     * we implement this "all topics" case by a specific topic name that is never sent as an actual topic.
     */
    public void registerAllEventTopics(EventHandler handler)
    {
        registerEventTopics(handler, ALL_EVENT_TOPICS);
    }

    public void unregisterEventTopics(EventHandler handler, String... topics)
    {
        if (handler != null && topics != null)
        {
            for (String topic : topics)
            {
                if (topic != null)
                {
                    getCurrTopicHandlers(topic).remove(handler);
                }
            }
        }
    }

    public void unregisterAllEventTopics(EventHandler handler)
    {
        if (handler != null)
        {
            for (String topic : handlerMap.keySet()) // we could loop over each entry's key instead of looking up by key,
                                                     // but this saves having to iterate over Map.Entry in our code.
            {
                // Every key already exists here, so no entry is added while the key set is
                // iterated.
                getCurrTopicHandlers(topic).remove(handler);
            }
        }
    }

    private Set<EventHandler> getCurrTopicHandlers(String topic)
    {
        // could check if topic arg is null.

        Set<EventHandler> currTopicHandlers = handlerMap.get(topic);
        if (currTopicHandlers == null)
        {
            currTopicHandlers = new HashSet<EventHandler>();
            handlerMap.put(topic, currTopicHandlers);
        }
        return currTopicHandlers;
    }

    /**
     * The status of a delayed send is discarded. The sent time is stamped when the runnable runs,
     * not when it is posted.
     */
    public void sendEvent(final SFLEvent event, int delayInMillis)
    {
        Shared.postDelayed(new Runnable()
        {
            public void run()
            {
                sendEvent(event);
            }
        }, delayInMillis);
    }
    
    public EventStatus sendEvent(SFLEvent event)
    {
        // A null event or null topic returns NOT_HANDLED and stamps nothing.
        EventStatus eventHandledStatus = EventStatus.NOT_HANDLED;

        if (event != null && event.getTopic() != null)
        {
            event.setEventSentAtTime(System.currentTimeMillis());
            
            if (SFLApp.isDebugOn())
            {
            	Log.i(TAG, "Sending Event: " + event.toString());
            }

            // This is a copy, so handlers can register or unregister during dispatch without
            // changing the set being iterated. A handler on both the topic and all topics gets one
            // call.
            Set<EventHandler> eventHandlers = new HashSet<EventHandler>();

            Set<EventHandler> topicRegisteredHandlers = handlerMap.get(event.getTopic());
            Set<EventHandler> allTopicRegisteredHandlers = handlerMap.get(ALL_EVENT_TOPICS);

            if (topicRegisteredHandlers != null)
            {
                eventHandlers.addAll(topicRegisteredHandlers);
            }

            if (allTopicRegisteredHandlers != null)
            {
                eventHandlers.addAll(allTopicRegisteredHandlers);
            }

            if (eventHandlers.isEmpty())
            {
                eventHandledStatus = EventStatus.NOT_HANDLED;
            }
            else
            {
                // One flag per status seen. DONT_CARE never sets a flag.
                boolean[] eventHandledStatusFlags = new boolean[EventStatus.values().length];

                for (EventHandler handler : eventHandlers)
                {
                    EventStatus handlerEventHandledStatus = handler.handleEvent(event);

                    // it's up to the handler as to whether or not to keep relaying the event to eventHandlers. So we do
                    // process all eventHandlers here, since the client knows what it can and can't skip.

                    if (handlerEventHandledStatus != EventStatus.DONT_CARE)
                    {
                        eventHandledStatusFlags[handlerEventHandledStatus.ordinal()] = true;
                    }
                }

                // Any PARTIALLY gives PARTIALLY, and NOT plus FULLY also gives PARTIALLY. Only
                // FULLY gives FULLY, and only NOT or only DONT_CARE gives NOT. For example, FULLY
                // plus DONT_CARE gives FULLY.
                if (eventHandledStatusFlags[EventStatus.PARTIALLY_HANDLED.ordinal()])
                {
                    eventHandledStatus = EventStatus.PARTIALLY_HANDLED;
                }
                else if (eventHandledStatusFlags[EventStatus.NOT_HANDLED.ordinal()] && eventHandledStatusFlags[EventStatus.FULLY_HANDLED.ordinal()])
                {
                    // at least 1 handler fully handled the event, but at least 1 other handler did not. So we consider
                    // this event only partially handled.
                    eventHandledStatus = EventStatus.PARTIALLY_HANDLED;
                }
                else if (eventHandledStatusFlags[EventStatus.FULLY_HANDLED.ordinal()])
                {
                    // if all handlers that even acknowledged this event have this status, then it's considered fully
                    // handled.
                    eventHandledStatus = EventStatus.FULLY_HANDLED;
                }
                // only if no cases match above will the else below be reached.
                else
                {
                    eventHandledStatus = EventStatus.NOT_HANDLED;
                }
            }
        }

        return eventHandledStatus;
    }
    
    private static final String TAG = "SFL.EventManager";
    private static final boolean DEBUG_EVENTS = true;
}
