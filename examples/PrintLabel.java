/*
 * Builds a small EZ label in memory, then opens a TCP client to the host and port given on the
 * command line, sends the finished bytes and closes the connection.
 */
import welvatro.connection.Connection_TCP;
import welvatro.printer.DocumentEZ;

/**
 * Builds an EZ label and sends it to the printer at HOST PORT over TCP.
 * Run after the build: java -cp target/classes examples/PrintLabel.java HOST PORT
 */
public class PrintLabel
{
    public static void main(String[] args) throws Exception
    {
        // The default font given here must have the EZ font length; a four-character name such as
        // MF20 makes this constructor throw.
        DocumentEZ label = new DocumentEZ("MF204");
        label.writeText("Hello from welvatro", 10, 10);
        label.writeBarCode("BC128", "0123456789", 50, 10);
        label.writeHorizontalLine(150, 10, 300, 2);

        Connection_TCP printer = Connection_TCP.createClient(args[0], Integer.parseInt(args[1]));
        printer.open();
        printer.write(label.getDocumentData());
        printer.close();
        System.out.println("Sent " + label.getDocumentData().length + " bytes to " + args[0] + ":" + args[1]);
    }
}
