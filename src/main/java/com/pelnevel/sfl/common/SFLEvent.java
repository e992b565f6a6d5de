/*
 * Carries one event: a topic, an optional property map, a numeric id and the time it was sent. Ids
 * come from a static counter, and properties are read through Shared conversions with defaults.
 * SFLEventManager.sendEvent stamps the sent time.
 */
package com.pelnevel.sfl.common;

import java.util.HashMap;
import java.util.Map;

public class SFLEvent
{

    /**
     * Shared by all events and incremented once per construction, so the first event gets id 1;
     * setData never changes an id.
     */
    private static long nextID = 1;
    private String topic;
    private Map<String, Object> properties;
    private long id;
    private long eventSentAtTime;

    public SFLEvent(String topic, Map<String, Object> properties)
    {
        setData(topic, properties);
        id = nextID++;
    }

    public SFLEvent(String topic)
    {
        this(topic, null);
    }
    
    public SFLEvent()
    {
        this(null, null);
    }
    
    public void setData(String topic, Map<String, Object> properties)
    {
        this.topic = topic;
        // The map is stored as passed, so setProperty writes into the caller's map.
        this.properties = properties;
    }

    public String getTopic()
    {
        return topic;
    }

    public boolean isTopic(String topic)
    {
    	// A null topic never matches, not even against null.
    	return (this.topic != null) ? this.topic.equals(topic) : false;
    }
    
    public void setTopic(String topic)
    {
    	this.topic = topic;
    }
    
    public Object getProperty(String key)
    {
    	// A missing map and a missing key both give null, which the typed getters below turn into
    	// their defaults.
    	return properties != null ? properties.get(key) : null;
    }
    
    public int getIntProperty(String key, int defaultValue)
    {
    	return Shared.getIntFromObject(getProperty(key), defaultValue);
    }
    
    public int getIntProperty(String key)
    {
    	return getIntProperty(key, 0);
    }
    
    public boolean getBoolProperty(String key, boolean defaultValue)
    {
    	return Shared.getBoolFromObject(getProperty(key), defaultValue);
    }
    
    public boolean getBoolProperty(String key)
    {
    	return getBoolProperty(key, false);
    }
    
    public Map<String, Object>getProperties()
    {
    	return properties;
    }
    
    public void setProperty(String key, Object data)
    {
    	if (key != null)
    	{
	    	// Null keys are ignored; the map is created on first use.
	    	if (properties == null)
	    	{
	    		properties = new HashMap<String, Object>();
	    	}
	    	properties.put(key, data);
    	}
    }
    
    public void setProperties(Map<String, Object> properties)
    {
        this.properties = properties;
    }

    public long getEventSentAtTime()
    {
        return eventSentAtTime;
    }

    public void setEventSentAtTime(long eventSentAtTime)
    {
        this.eventSentAtTime = eventSentAtTime;
    }

    public long getID()
    {
        return id;
    }
    
    @Override
    public String toString()
    {
        // Prints "none" when there is no map.
        return String.format("Event= Topic:%s, Properties:%s, ID:%d, Time Sent:%d", topic, (properties == null) ? "none" : properties.toString(), id,
                eventSentAtTime);
    }

}
