import VelriRio.API;

/**
 * The host program's part: transforms args[1] with the stylesheet args[0] into args[2] and prints the length.
 */
public class ApiExample {
    public static void main(String[] args) {
        API api = new API();
        api.importStylesheet(args[0]);
        api.setParameter("", "title", "From the API", "STRING");
        // The OUTPUT kind sets a serialization property rather than a stylesheet parameter.
        api.setParameter("", "indent", "yes", "OUTPUT");
        System.out.println(api.transformToURI(args[1], args[2]));
    }
}
