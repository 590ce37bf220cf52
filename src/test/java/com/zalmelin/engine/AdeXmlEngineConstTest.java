/*
 * Checks the mapping from the engine's progress names to step and status numbers. It then feeds a
 * three-record progress document through EngineTrace and checks the DaraInfo records it builds.
 * Those records carry the numbers, plus object ids, events, iteration count and cost.
 */
package com.zalmelin.engine;

import static org.junit.Assert.assertEquals;

import com.zalmelin.engine.info.DaraEvent;
import com.zalmelin.engine.info.DaraInfo;
import com.zalmelin.enginegui.EngineTrace;
import com.zalmelin.info.Info;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The progress of the engine, in the format documented at {@link Engine#getInfo()}, gives the client the step and
 * status numbers that <code>PanelEngine</code> works with.
 */
public class AdeXmlEngineConstTest {

    @Test
    public void documentedProgressGivesTheStepsAndStatuses() throws Exception {
        // Known step and status names map to fixed numbers, and an unknown step name maps to -1.
        assertEquals(3, AdeXmlEngineConst.getXmlEngineStep("EndDara"));
        assertEquals(4, AdeXmlEngineConst.getXmlEngineStep("Optimization"));
        assertEquals(9, AdeXmlEngineConst.getXmlEngineStep("EndQuality"));
        assertEquals(10, AdeXmlEngineConst.getXmlEngineStep("ReadSettings"));
        assertEquals(-1, AdeXmlEngineConst.getXmlEngineStep("Other"));
        assertEquals(2, AdeXmlEngineConst.getXmlEngineStatus("NoSolution"));
        assertEquals(6, AdeXmlEngineConst.getXmlEngineStatus("Converting"));

        // an engine whose rid n is the object of oid 100 + n
        final Engine engine = (Engine) Proxy.newProxyInstance(Engine.class.getClassLoader(),
                new Class[] { Engine.class }, (proxy, method, args) -> {
                    // The proxy answers every Engine method by reading its first argument as a
                    // rid, so only calls that pass an Integer first can succeed.
                    final int rid = ((Integer) args[0]).intValue();
                    return new Info("Name" + rid, rid, 9, 100 + rid);
                });
        final EngineTrace trace = new EngineTrace();
        // The trace needs the engine to turn the rids in the progress document into object oids.
        trace.setEngine(engine);
        final String xml = "<Infos>"
                + "<Info BestCourses='0' Courses='0' AllCourses='3' Iter='0' Step='ReadSettings' Status='Converting'/>"
                + "<Info BestCourses='2' Courses='1' AllCourses='3' Iter='5' Step='Dara' Status='Searching'"
                + " BadCourse='7'>"
                + "<InfoEvent CourseID='8' Sess='1' Rep='0' SloteDate='12' ActionType='Moved'>"
                + "<InfoEventEntity OrID='0' EntityID='9' QtyAffected='2'/></InfoEvent></Info>"
                + "<Info BestCourses='3' Courses='3' AllCourses='3' Iter='-6' Step='EndDara' Status='Solution'"
                + " Cost='1.5' BestCost='1.5'/>"
                + "</Infos>";
        trace.read(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        final DaraInfo[] infos = trace.getLatest();
        assertEquals(3, infos.length);
        // The first record's Converting status maps to 6.
        assertEquals(6, infos[0].getSolutionStatus());
        // The second record has step Dara, which gives 2, and status Searching, which gives 0.
        assertEquals(2, infos[1].getStep());
        assertEquals(0, infos[1].getSolutionStatus());
        // BadCourse 7 goes through the proxy and becomes oid 100 + 7 = 107. In the same way the
        // event's CourseID 8 becomes 108.
        assertEquals(107, infos[1].getOid());
        final DaraEvent event = (DaraEvent) infos[1].getInfoEvents().next();
        assertEquals(108, event.getOid());
        // The SloteDate attribute is what the event returns as its slot date.
        assertEquals(12, event.getSlotDate());
        assertEquals("Moved", event.getActionType());
        assertEquals(3, infos[2].getStep());
        assertEquals(1, infos[2].getSolutionStatus());
        // The negative Iter value is kept as written.
        assertEquals(-6, infos[2].getNIters());
        assertEquals(1.5, infos[2].getCost(), 0.0);
        // A record without BadCourse reports oid -1.
        assertEquals(-1, infos[2].getOid());
    }
}
