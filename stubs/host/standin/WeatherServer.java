// Stand-in for the weather service the app calls (places search, forecast, condition icons),
// which is gone. A loopback HTTP server that computes each answer from the request and the data
// file weather.txt beside it, read anew for every request.
package standin;

import com.symevo.szczotka.weatheralertpink.service.WeatherFetcher;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WeatherServer implements AutoCloseable {

    private static final Pattern ICON = Pattern.compile("/(\\d+)\\.gif$");
    private static final Pattern TEXT = Pattern.compile("text=\"([^\"]*)\"");
    private static final Pattern WOEID = Pattern.compile("woeid in \\('([^']*)'\\) and u='([cf])'");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter WEEKDAY = DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH);
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy hh:mm a z", Locale.ENGLISH);

    private final ServerSocket socket;
    private final Path data;
    /** Requests answered so far, so that a caller can tell a reply has gone out. */
    public final AtomicInteger answered = new AtomicInteger();

    public WeatherServer(Path data) throws IOException {
        this.data = data;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "weather-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Points the app's two service addresses at this server, and the icon address through it as a proxy. */
    public void pointAppHere() {
        String base = "http://127.0.0.1:" + socket.getLocalPort() + "/v1/public/yql?q=";
        WeatherFetcher.placeSearchUrl = base + "select woeid,name,admin1,country from geo.places(6) where text=\"";
        WeatherFetcher.forecastUrlFormat = base
                + "select * from weather.forecast where woeid in ('%s') and u='%s'&format=xml";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                new Thread(() -> answer(client)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void answer(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = in.readLine();
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed
            }
            // A request that comes through the proxy carries the full icon address as its target,
            // so the patterns are searched with find rather than matched whole; anything that fits
            // none of them gets an empty body and a 404.
            String target = URLDecoder.decode(requestLine.split(" ")[1], "UTF-8");
            byte[] body;
            String type = "text/xml; charset=UTF-8";
            Matcher icon = ICON.matcher(target);
            Matcher text = TEXT.matcher(target);
            Matcher woeid = WOEID.matcher(target);
            if (icon.find()) {
                body = icon(Integer.parseInt(icon.group(1)));
                type = "image/gif";
            } else if (target.contains("geo.places") && text.find()) {
                body = search(text.group(1)).getBytes(StandardCharsets.UTF_8);
            } else if (target.contains("weather.forecast") && woeid.find()) {
                body = forecast(woeid.group(1), woeid.group(2).equals("f")).getBytes(StandardCharsets.UTF_8);
            } else {
                body = new byte[0];
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + (body.length > 0 ? "200 OK" : "404 Not Found") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            answered.incrementAndGet();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line that is not blank and does not start with # is one place, with fields split on |:
     * woeid, name, region, country, condition code, condition text, temperature in Celsius,
     * sunrise, sunset, wind direction, wind speed in km/h, humidity, pressure in mb, visibility in
     * km, then forecasts as code:high:low joined by commas.
     */
    private String[][] places() throws IOException {
        return Files.readAllLines(data).stream().filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.split("\\|")).toArray(String[][]::new);
    }

    private String search(String name) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><query><results>");
        int found = 0;
        for (String[] place : places()) {
            // Up to six places whose name starts with the typed text, ignoring case, in file
            // order; "Os" finds Oslo.
            if (found < 6 && place[1].toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) {
                found++;
                xml.append("<place><woeid>").append(place[0]).append("</woeid><name>").append(escape(place[1]))
                        .append("</name><admin1>").append(escape(place[2])).append("</admin1><country>")
                        .append(escape(place[3])).append("</country></place>");
            }
        }
        return xml.append("</results></query>").toString();
    }

    private String forecast(String woeid, boolean fahrenheit) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><query><results>");
        for (String[] p : places()) {
            if (!p[0].equals(woeid)) {
                continue;
            }
            // The build date and the condition date are both the current moment, and wind chill
            // always repeats the temperature.
            String now = ZonedDateTime.now().format(STAMP);
            double length = fahrenheit ? 0.621371 : 1;
            xml.append("<channel><yweather:units temperature=\"").append(fahrenheit ? "F" : "C")
                    .append("\" distance=\"").append(fahrenheit ? "mi" : "km")
                    .append("\" pressure=\"").append(fahrenheit ? "in" : "mb")
                    .append("\" speed=\"").append(fahrenheit ? "mph" : "km/h").append("\"/>")
                    .append("<title>Weather - ").append(escape(p[1])).append(", ").append(escape(p[3])).append("</title>")
                    .append("<lastBuildDate>").append(now).append("</lastBuildDate><ttl>60</ttl>")
                    .append("<yweather:location city=\"").append(escape(p[1])).append("\" region=\"")
                    .append(escape(p[2])).append("\" country=\"").append(escape(p[3])).append("\"/>")
                    .append("<yweather:wind chill=\"").append(temp(p[6], fahrenheit)).append("\" direction=\"")
                    .append(p[9]).append("\" speed=\"").append(round(Double.parseDouble(p[10]) * length)).append("\"/>")
                    .append("<yweather:atmosphere humidity=\"").append(p[11]).append("\" pressure=\"")
                    .append(round(Double.parseDouble(p[12]) * (fahrenheit ? 0.02953 : 1)))
                    .append("\" rising=\"0\" visibility=\"").append(round(Double.parseDouble(p[13]) * length)).append("\"/>")
                    .append("<yweather:astronomy sunrise=\"").append(p[7]).append("\" sunset=\"").append(p[8]).append("\"/>")
                    .append("<image><title>Weather</title><url>http://l.yimg.com/a/i/us/we/52/").append(p[4])
                    .append(".gif</url></image><item><yweather:condition code=\"").append(p[4]).append("\" date=\"")
                    .append(now).append("\" temp=\"").append(temp(p[6], fahrenheit)).append("\" text=\"")
                    .append(escape(p[5])).append("\"/>");
            LocalDate day = LocalDate.now();
            for (String forecast : p[14].split(",")) {
                String[] f = forecast.split(":");
                xml.append("<yweather:forecast code=\"").append(f[0]).append("\" date=\"").append(day.format(DAY))
                        .append("\" day=\"").append(day.format(WEEKDAY)).append("\" high=\"").append(temp(f[1], fahrenheit))
                        .append("\" low=\"").append(temp(f[2], fahrenheit)).append("\"/>");
                day = day.plusDays(1);
            }
            xml.append("</item></channel>");
        }
        return xml.append("</results></query>").toString();
    }

    private static long temp(String celsius, boolean fahrenheit) {
        int c = Integer.parseInt(celsius);
        // With Fahrenheit asked, 20 becomes 20 × 9 / 5.0 + 32 = 68; Celsius passes through
        // unchanged.
        return fahrenheit ? Math.round(c * 9 / 5.0 + 32) : c;
    }

    private static String round(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** One solid colour for each code: a placeholder, nothing drawn. */
    private static byte[] icon(int code) throws IOException {
        BufferedImage image = new BufferedImage(52, 52, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((code % 48) / 48f, 0.7f, 0.9f);
        for (int x = 0; x < 52; x++) {
            for (int y = 0; y < 52; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
