/*
 * Passes the arguments to the shared Mail instance, using the single-address overload for exactly
 * one receiver; any failure prints only its message and exits with status 1.
 */
import java.util.ArrayList;
import java.util.Arrays;

import com.util.mail.Mail;

// Sends one HTML mail. Arguments: sender, password, subject, content, then one or more receivers.
public class SendMail {
    public static void main(String[] args) {
        try {
            Mail mail = Mail.getInstance();
            mail.setSenderCredentials(args[0], args[1]);
            if (args.length == 5) {
                mail.sendMail(args[4], args[2], args[3]);
            } else {
                // Receivers start at index 4, so with seven arguments subList(4, 7) yields three
                // addresses.
                ArrayList<String> list =
                    new ArrayList<String>(Arrays.asList(args).subList(4, args.length));
                mail.sendMail(list, args[2], args[3]);
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
