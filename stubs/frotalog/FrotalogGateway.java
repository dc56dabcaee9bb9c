/*
 * Replacement for the Frotalog fleet gateway, which can't be had here. It listens for UDP frames
 * on a loopback port, checks each frame's checksum the way the app's ConnectionUDP computes it
 * (the XOR of every byte up to ";*", written after it as two hex digits) and answers a valid frame
 * with an acknowledgement of its message number, itself carrying a valid checksum. A frame whose
 * checksum is wrong gets no answer, so the app sends it again.
 *
 * Start it on its own with: java -cp target/classes frotalog.FrotalogGateway [port]
 */
package frotalog;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FrotalogGateway implements Closeable, Runnable {
    private final DatagramSocket socket;
    private final List<String> frames = new ArrayList<>();

    /**
     * Listens on the given loopback port (0: any free one) until closed.
     */
    public FrotalogGateway(int port) throws SocketException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "FrotalogGateway");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * Every frame received so far, valid or not, in arrival order.
     */
    public synchronized List<String> getFrames() {
        return new ArrayList<>(frames);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String frame = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
                synchronized (this) {
                    frames.add(frame);
                }
                String answer = answer(frame);
                if (answer != null) {
                    byte[] bytes = answer.getBytes(StandardCharsets.ISO_8859_1);
                    socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The acknowledgement of a valid frame (">ACK;#0001;*cs<"), or null for a bad one.
     */
    static String answer(String frame) {
        int end = frame.lastIndexOf(";*");
        int number = frame.lastIndexOf(";#", end);
        if (end < 0 || number < 0 || frame.length() < end + 4
                || !frame.substring(end + 2, end + 4).equalsIgnoreCase(checksum(frame.substring(0, end + 2)))) {
            return null;
        }
        String ack = ">ACK" + frame.substring(number, end) + ";*";
        return ack + checksum(ack) + "<";
    }

    /**
     * XOR of every character before the final "*", as two uppercase hex digits.
     */
    static String checksum(String upToStar) {
        int checksum = 0;
        for (int i = 0; i < upToStar.length() - 1; i++) {
            checksum ^= upToStar.charAt(i);
        }
        return String.format("%02X", checksum & 0xFF);
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        FrotalogGateway gateway = new FrotalogGateway(args.length > 0 ? Integer.parseInt(args[0]) : 10226);
        System.out.println("Frotalog gateway on 127.0.0.1:" + gateway.getPort());
        int shown = 0;
        while (true) {
            List<String> received = gateway.getFrames();
            for (; shown < received.size(); shown++) {
                String frame = received.get(shown);
                System.out.println((answer(frame) != null ? "ok  " : "bad ") + frame);
            }
            Thread.sleep(200);
        }
    }
}
