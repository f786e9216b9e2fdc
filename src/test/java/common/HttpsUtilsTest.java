package common;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.sun.net.httpserver.HttpsServer;

import epay.GatewayStub;

public class HttpsUtilsTest {

    @Test
    public void doPostPrintsGatewayAnswer() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", "stubs/gateway.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpsServer server = GatewayStub.start(0);
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            HttpsUtils.doPost("https://localhost:" + server.getAddress().getPort()
                    + "/epay/service/gateway?_input_charset=utf-8&service=pay");
        } finally {
            // Restored in finally so the console comes back even if doPost throws.
            System.setOut(console);
            server.stop(0);
        }
        String printed = out.toString("UTF-8");
        assertTrue(printed, printed.contains("ResponseCode:200"));
        assertTrue(printed, printed.contains("method=GET params={_input_charset=utf-8, service=pay}"));
    }
}
