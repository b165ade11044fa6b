package jp.co.beltelio.xcp.tools.jscac;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import jp.co.beltelio.xcp.tools.jscac.context.CardModuleContext;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

public class ControllerTest {

    private String run(String lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GlobalContext context = new GlobalContext(CardModuleContext.getMockCardInstance());
        try {
            new Controller(context, out).run(new ByteArrayInputStream(lines.getBytes()));
        } finally {
            context.close();
        }
        return out.toString();
    }

    @Test
    public void listsMockTerminalsAndTheServiceOfTheFirst() throws Exception {
        String out = run("lt\nst 0\nls\n");
        assertTrue(out, out.contains(" 0: MockTerminal-00"));
        assertTrue(out, out.contains(" 1: MockTerminal-01"));
        assertTrue(out, out.contains(" 2: MockTerminal-02"));
        assertTrue(out, out.contains(" 0: MockUltimateSmartCardService"));
    }
}
