/*
 * Turns the engine trace XML into DaraInfo records kept in a DaraArray. At the start of each Info
 * element, sax builds a DaraInfo; it attaches a DaraEvent for each InfoEvent and a DaraEntity for
 * each InfoEventEntity under it, and endSax stores the DaraInfo when Info closes. The nesting
 * order matters: an InfoEvent needs a current daraInfo, and an InfoEventEntity needs a current
 * infoEvent. setEngine must be called before parsing whenever ids other than -1 appear, because
 * they are resolved through the engine.
 */
package com.zalmelin.enginegui;

import com.zalmelin.engine.AbstractXmlReader;
import com.zalmelin.engine.AdeXmlEngineConst;
import com.zalmelin.engine.Engine;
import com.zalmelin.engine.info.DaraEntity;
import com.zalmelin.engine.info.DaraEvent;
import com.zalmelin.engine.info.DaraInfo;
import com.zalmelin.info.Info;
import com.zalmelin.log.Category;
import com.dautelle.xml.sax.Attributes;

import java.io.IOException;

/**
 * Reads the engine trace XML and stores the infos.
 */
public final class EngineTrace extends AbstractXmlReader
{
    private static final Category LOG = Category.getInstance("com.zalmelin.enginegui.EngineTrace");
    
    private Engine engine;
    
    private final DaraArray info  = new DaraArray();
    private DaraInfo        daraInfo;
    private DaraEvent       infoEvent;
    /**
     * Number of infos already handed out by getLatest.
     */
    private int             latest;
    /**
     * Offset that get adds to its index, so get(0) is the first info after the last one with
     * solution status 6.
     */
    private int             firstIter;
    
    public void setEngine(Engine engine)
	{
		this.engine = engine;
	}
    
    public void clear()
    {
        info.clear();
        latest = 0;
        firstIter = 0;
    }
    
    public void add(DaraInfo info)
    {
        try
        {
            this.info.add(info);

            // size() is read after the add, so firstIter points just past this info.
            if(6 == info.getSolutionStatus())
            {
                firstIter = size();
            }
        }
        catch(IOException ioe)
        {
            LOG.error(ioe);
        }
    }
    
    public DaraInfo[] getLatest()
    {
        int size = size();
        
        // Returns only the infos added since the previous call; for example, with latest 10 and
        // size 15, it returns entries 10 to 14.
        DaraInfo[] result = new DaraInfo[size - latest];
        
        try
        {
            for(int i = 0; i < result.length; i++)
            {
                result[i] = info.get(latest + i);
			}
		}
		catch(IOException ioe)
		{
			LOG.error(ioe);
		}
        // latest advances even when a read fails, which leaves the unread slots null.
        latest = size;
        
        return result;
    }

    public int size()
    {
        return info.size();
    }
    
	public DaraInfo get(int idx)
	{
		try
		{
			// idx is relative to firstIter; the method returns null if reading from the spill file
			// fails.
			return info.get(idx + firstIter);
		}
		catch(IOException ioe)
		{
			LOG.error(ioe);
		}

		return null;
	}
    
    protected void sax(CharSequence name, Attributes atts) throws Exception
    {
        if(name.equals("Info"))
        {
            // -1 marks an Info with no bad course; any other value is an engine rid, which is
            // replaced by the course oid and short name.
            int    oidBad  = atts.getInt("BadCourse", -1);
            String codeBad = "";
            
            if(-1 != oidBad)
            {
                Info course = engine.getInfoByRid(oidBad);
                
                oidBad  = course.getOid();
                codeBad = course.getShortName();
            }
            
            // The DaraInfo stays in daraInfo until endSax stores it, so the events that follow are
            // attached to it.
            daraInfo = new DaraInfo(atts.getInt("BestCourses"),
                                    atts.getInt("Courses"),
                                    atts.getInt("AllCourses"),
                                    atts.getInt("Iter"),
                                    AdeXmlEngineConst.getXmlEngineStep(atts.getString("Step")),
                                    AdeXmlEngineConst.getXmlEngineStatus(atts.getString("Status")),
                                    atts.getDouble("BestCost",0),atts.getDouble("Cost",0), 
                                    oidBad, codeBad);
        }
        else if(name.equals("InfoEvent"))
        {
            // CourseID has no default here, but -1 still means no course.
            int    oidBad  = atts.getInt("CourseID");
            String codeBad = "";
            
            if(-1 != oidBad)
            {
                Info course = engine.getInfoByRid(oidBad);
                
                oidBad  = course.getOid();
                codeBad = course.getShortName();
            }
            
            infoEvent = new DaraEvent(oidBad,
                                      codeBad,
                                      atts.getInt("Sess"),
                                      atts.getInt("Rep"),
                                      atts.getInt("SloteDate"),
                                      atts.getString("ActionType"));
            
            daraInfo.addInfoEvent(infoEvent);
        }
        else if(name.equals("InfoEventEntity"))
        {
            int    oidBad  = atts.getInt("EntityID");
            String codeBad = "";
            
            if(-1 != oidBad)
            {
                Info entity = engine.getInfoByRid(oidBad);
                
                oidBad  = entity.getOid();
                codeBad = entity.getShortName();
            }
            
            DaraEntity entityInfo = new DaraEntity(atts.getInt("OrID"),
                                                   oidBad,
                                                   codeBad,
                                                   atts.getInt("QtyAffected"));
            
            infoEvent.addInfoEventEntity(entityInfo);
        }
    }

    protected void endSax(CharSequence name) throws Exception
    {
        if(name.equals("Info"))
        {
            // The record is stored only after its nested events and entities have been attached.
            add(daraInfo);
        }
    }
}
