// Stand-in for the PDF document provider interface under its obfuscated name (r1.a.a): c gives the open document of a page.
package r1.a;

import ep.odyssey.PdfDocument;

public interface a {
    PdfDocument c(int page);
}
