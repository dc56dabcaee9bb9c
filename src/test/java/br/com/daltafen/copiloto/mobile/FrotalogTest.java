/*
 * Exports stored travels in the Frotalog format from the travel details screen, then inspects the
 * UDP frames the app sends to a loopback port. Most tests let a FrotalogGateway listen on that
 * port and read the frames it received. One test listens with a raw DatagramSocket itself, so it
 * can check how the app resends. Each travel is built by travelAlong and exported by
 * exportFromDetails, and its frames are polled with awaitFrames because sending runs off the test
 * thread. The frames checked start with ">I", ">P" or ">F" and carry the device id, a sequence
 * number after "#", a hex checksum after ";*" and a closing "<".
 */
package br.com.daltafen.copiloto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.daltafen.copiloto.mobile.Activities.TravelListActivity;
import br.com.daltafen.copiloto.mobile.Communication.ConnectionUDP;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.PositionDAO;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Utils.CheckBoxActive;

import frotalog.FrotalogGateway;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * A travel sent to Frotalog over UDP, here to the gateway replacement on loopback.
 */
public class FrotalogTest extends AppTestBase {

    /**
     * Stays null in a test that never creates a gateway, which the check in closeGateway allows;
     * otherwise it is closed after every test, whether the test passed or not.
     */
    private FrotalogGateway gateway;

    @After
    public void closeGateway() {
        if (gateway != null) {
            gateway.close();
        }
    }

    /**
     * A stored travel whose positions lie the given distances (in metres) north of the first.
     */
    private static Travel travelAlong(String name, double... metres) {
        // Saved before its positions, which point back to it through position.travel.
        Travel travel = new Travel();
        travel.name = name;
        travel.state = Travel.STOPPED;
        TravelDAO.getInstance().save(travel);
        for (int i = 0; i < metres.length; i++) {
            Position position = new Position();
            // One degree of latitude is taken as 110 780 m, so adding metres / 110 780 moves the
            // point that many metres north; for example, 130 m adds about 0.00117 degrees.
            position.latitude = -23.5 + metres[i] / 110_780.0;
            position.longitude = -46.6;
            position.speed = 12.6f;
            // Positions are one second apart and stored in the order the distances are given.
            position.timestamp = 1_700_000_000_000L + i * 1000L;
            position.travel = travel;
            PositionDAO.getInstance().save(position);
        }
        return travel;
    }

    private void exportFromDetails(Travel travel) {
        // The id stored as ANDROID_ID is the one the assertions expect right after the message
        // code in every frame.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        pickExport(openDetails(travel), R.id.formatFrotalog);
    }

    private List<String> awaitFrames(int count) throws InterruptedException {
        // Polls every 50 ms for up to 15 s and then returns whatever has arrived, so a short list
        // fails on the size check instead of here.
        for (int waited = 0; waited < 15000 && gateway.getFrames().size() < count; waited += 50) {
            Thread.sleep(50);
        }
        return gateway.getFrames();
    }

    /**
     * A coordinate as the frames carry it, with six decimals and no separator.
     */
    private static String coordinate(double degrees) {
        // For example, -23.5 gives "-23.500000" and then "-23500000", the form asserted in the
        // first frame; Locale.US keeps the decimal mark a dot, so the replace works under any
        // default locale.
        return String.format(Locale.US, "%.6f", degrees).replace(".", "");
    }

    private static String receive(DatagramSocket socket, DatagramPacket[] from) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        socket.receive(packet);
        from[0] = packet;
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
    }

    /**
     * The frame's two hex digits after ";*" are the XOR of every byte before the "*".
     */
    private static boolean checksumValid(String frame) {
        // ISO-8859-1 turns each char into exactly one byte, matching how receive decodes the
        // packets.
        byte[] bytes = frame.getBytes(StandardCharsets.ISO_8859_1);
        int end = frame.indexOf(";*");
        int xor = 0;
        // The loop runs through index end, which is the ';' itself. For "A;*7A", 0x41 ^ 0x3B =
        // 0x7A, so that frame passes.
        for (int i = 0; i <= end; i++) {
            xor ^= bytes[i];
        }
        // Java bytes are signed, so characters above 0x7F sign-extend into xor; masking with 0xFF
        // brings the result back into the 0..255 range that two hex digits can hold.
        return Integer.parseInt(frame.substring(end + 2, end + 4), 16) == (xor & 0xFF);
    }

    @Test
    public void travelGoesToTheGatewayAsCheckedFramesAndWaitsInTheList() throws Exception {
        gateway = new FrotalogGateway(0);
        // The app is pointed at whatever port the gateway reports, so the test never depends on a
        // fixed port.
        ConnectionUDP.getInstance().configureConn("127.0.0.1", gateway.getPort());
        // With the activate setting enabled, the final frame ends "Ida,1"; the retry test leaves
        // the setting at its default and expects "Volta,0" in the same place.
        CheckBoxActive.setActivate(app, CheckBoxActive.ENABLED);
        // 60 m is under 100 m from the start and is skipped. 130 m is the first point at least 100
        // m away and becomes the ">P" frame. 180 m is only 50 m past it, but it is the last point,
        // so it goes out as ">F". That makes three frames, #0001 to #0003.
        Travel travel = travelAlong("Ida", 0, 60, 130, 180);

        exportFromDetails(travel);
        List<String> frames = awaitFrames(3);

        assertEquals(3, frames.size());
        assertTrue(frames.get(0), frames.get(0).startsWith(">I,M01,9774d56d682e549c,14112023"));
        assertTrue(frames.get(0), frames.get(0).contains(",-23500000,-46600000,13,;ID=M549;#0001;*"));
        assertTrue(frames.get(1), frames.get(1).startsWith(">P,M01,9774d56d682e549c,"));
        assertTrue(frames.get(1), frames.get(1).contains("," + coordinate(-23.5 + 130 / 110_780.0) + ","));
        assertTrue(frames.get(2), frames.get(2).startsWith(">F,M02,9774d56d682e549c,"));
        assertTrue(frames.get(2), frames.get(2).contains(",13,Ida,1;ID=M549;#0003;*"));
        for (String frame : frames) {
            assertTrue(frame, checksumValid(frame));
            assertTrue(frame, frame.endsWith("<"));
        }

        // Once the frames are sent, the stored travel's exportStatus is WAITING, and its list row
        // shows the export_check image.
        assertEquals(Travel.WAITING.intValue(), TravelDAO.getInstance().get(travel.getId()).exportStatus);
        TravelListActivity list = Robolectric.buildActivity(TravelListActivity.class).setup().get();
        ListView listView = list.getListView();
        // The first row is built straight from the adapter; it is the only travel saved in this
        // test.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals(R.drawable.export_check,
                shadowOf(((ImageView) row.findViewById(R.id.ivExportCheck)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void framesAreSentAgainUntilTheGatewayAnswers() throws Exception {
        int port;
        // Opening and closing a socket yields a free port with nothing listening on it, so the
        // app's first sends go unanswered.
        try (DatagramSocket reserved = new DatagramSocket()) {
            port = reserved.getLocalPort();
        }
        ConnectionUDP.getInstance().configureConn("127.0.0.1", port);
        Travel travel = travelAlong("Volta", 0, 150);

        exportFromDetails(travel);
        // 2.5 s of silence covers more than one two-second wait before a gateway appears on that
        // port.
        Thread.sleep(2500);
        gateway = new FrotalogGateway(port);
        List<String> frames = awaitFrames(2);
        // Repeated frames may arrive, so the loop keeps reading until the newest frame is the ">F"
        // one instead of counting frames.
        for (int waited = 0; waited < 10000 && !frames.get(frames.size() - 1).startsWith(">F"); waited += 50) {
            Thread.sleep(50);
            frames = gateway.getFrames();
        }
        assertTrue(frames.get(0), frames.get(0).startsWith(">I,"));
        // Two positions 150 m apart give only ">I" and ">F", so the final frame is #0002.
        assertTrue(frames.get(frames.size() - 1), frames.get(frames.size() - 1).contains(",Volta,0;ID=M549;#0002;*"));
    }

    @Test
    public void aBadAnswerOrNoneGetsTheSameFrameOncePerWait() throws Exception {
        int port;
        // Here the test itself listens on loopback, so it controls every answer the app gets.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
            socket.setSoTimeout(5000);
            ConnectionUDP.getInstance().configureConn("127.0.0.1", port);
            exportFromDetails(travelAlong("Volta", 0, 150));
            DatagramPacket[] from = new DatagramPacket[1];
            String first = receive(socket, from);
            // A single '?' byte sent back to the sender's address is an answer the app does not
            // accept, so it sends the same frame again at once.
            socket.send(new DatagramPacket(new byte[]{'?'}, 1, from[0].getSocketAddress()));
            assertEquals(first, receive(socket, from));
            // No answer: sent again once, after the two-second wait.
            assertEquals(first, receive(socket, from));
            // No answer follows the third copy. 1.5 s is shorter than the two-second wait, so any
            // packet within it would be a second send after one wait.
            socket.setSoTimeout(1500);
            try {
                receive(socket, from);
                fail("sent twice after one wait");
            } catch (SocketTimeoutException expected) {
            }
        }
        // Started on the same port after the socket is closed, so the app's remaining resends are
        // received; closeGateway shuts it after the test.
        gateway = new FrotalogGateway(port);
    }

    @Test
    public void onlyPointsAHundredMetresApartAreSentWithTheFirstAndLast() throws Exception {
        gateway = new FrotalogGateway(0);
        ConnectionUDP.getInstance().configureConn("127.0.0.1", gateway.getPort());
        // Measured from 0, the points at 40, 80 and 95 m are all under 100 m away. 210 m is the
        // next point sent. 260 m is only 50 m past 210 and is skipped. 300 m is the last point and
        // closes the travel with ">F".
        Travel travel = travelAlong("Curta", 0, 40, 80, 95, 210, 260, 300);

        exportFromDetails(travel);
        List<String> frames = awaitFrames(3);
        // The extra 300 ms gives any fourth frame time to arrive before the count is checked.
        Thread.sleep(300);
        frames = gateway.getFrames();
        assertEquals(3, frames.size());
        assertTrue(frames.get(1), frames.get(1).contains("," + coordinate(-23.5 + 210 / 110_780.0) + ","));
        assertTrue(frames.get(2), frames.get(2).contains("," + coordinate(-23.5 + 300 / 110_780.0) + ","));
        assertTrue(frames.get(2), frames.get(2).startsWith(">F,"));
    }
}
