/*
 * Rewrites the package line and first "public" line of CRLF-delimited Groovy source; a null
 * argument leaves that part alone.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

public class GroovyRefactoring {

	private GroovyRefactoring() {
	}

	public static String maintainGroovyPackageClassName(String content,String newName,String packageFullname ){
		StringBuilder builder = new StringBuilder(content);
		
		if (packageFullname!=null){
			String pkg="";
			if (!packageFullname.isEmpty()){
				pkg="package "+packageFullname+"\r\n";
			}
			int lineEnd = builder.indexOf("\r\n");
			int i = builder.indexOf("package");
			// A "package" found before the first CRLF is replaced along with its CRLF, so an empty
			// name deletes it; otherwise the new line is prepended.
			if (0<=i && i<lineEnd){
				builder.replace(0, lineEnd + 2,
						pkg);
			} else {
				builder.insert(0, pkg);
			}
		}
		
		if (newName!=null){
			int i = builder.indexOf("public");
			if (i>=0) {
				int lineEnd = builder.indexOf("\r\n",i);
				builder.replace(i, lineEnd,
						"public class " + newName + " {");
			}
		}
		return builder.toString();
	}
}
