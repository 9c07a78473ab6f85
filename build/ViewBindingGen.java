// ViewBindingGen: build-time stand-in for what the Android Gradle plugin generates for view binding and data
// binding. It copies <resDir> to <outResDir>, where each data-binding layout (root <layout>) is rewritten the
// way aapt 1 can read it (<layout>/<data> and @{...} attributes dropped, root tagged "<folder>/<name>_0"), and
// writes into <outJavaDir>:
//   <bindingPackage>.<Name>Binding           for every layout (ViewBinding, or abstract ViewDataBinding)
//   <bindingPackage>.<Name>Binding<Cfg>Impl  per configuration of a data-binding layout (executeBindings: no-op)
//   <rPackage>.BR, androidx.databinding.DataBindingComponent, androidx.databinding.DataBinderMapperImpl
//     (the last only if there is a data-binding layout; it adds <rPackage>.DataBinderMapperImpl).
// Files are rewritten only when their content changes. Stale files are deleted in <outResDir> and in the binding
// package dir of <outJavaDir>, so <outResDir> must be a directory of its own.
// Usage: java ViewBindingGen.java <resDir> <outResDir> <outJavaDir> <bindingPackage> <rPackage>

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class ViewBindingGen {
  static final String ANDROID = "http://schemas.android.com/apk/res/android";
  static final String TOOLS = "http://schemas.android.com/tools";
  static final String XMLNS = "http://www.w3.org/2000/xmlns/";
  static final String VIEW = "android.view.View";
  static final Pattern ID = Pattern.compile("@\\+?(android:)?id/(.+)"), NAME = Pattern.compile("[\\w$.]+");

  /** A view with an id (or an include with an id) in one layout file. */
  static final class Bound {
    String field, idRef, type, include; // include: name of the included layout, else null
    boolean root, mergeInclude, optional;
    int index; // data binding: index in the bindings array of its configuration
  }

  /** One layout file: res/<folder>/<name>.xml. */
  static final class Cfg {
    String folder, name, rootType, rootTag = "";
    boolean data, merge, ignore;
    Element layout, root;
    final List<Bound> views = new ArrayList<>();
    final Map<String, String> vars = new LinkedHashMap<>();
  }

  static String pkg, rPkg, R;
  static DocumentBuilder db;
  static final Map<String, List<Cfg>> layouts = new TreeMap<>();
  static final Map<Path, byte[]> out = new TreeMap<>();

  public static void main(String[] a) throws Exception {
    if (a.length != 5) {
      System.err.println("usage: java ViewBindingGen.java <resDir> <outResDir> <outJavaDir> <bindingPackage> <rPackage>");
      System.exit(2);
    }
    Path res = Path.of(a[0]), outRes = Path.of(a[1]), outJava = Path.of(a[2]);
    pkg = a[3]; rPkg = a[4]; R = rPkg + ".R";
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    db = f.newDocumentBuilder();
    List<Path> files = List.of();
    if (Files.isDirectory(res)) try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).sorted().toList(); }
    List<Cfg> dataCfgs = new ArrayList<>();
    for (Path p : files) {
      Path rel = res.relativize(p);
      String folder = rel.getNameCount() == 2 ? rel.getName(0).toString() : "";
      if ((folder.equals("layout") || folder.startsWith("layout-")) && p.toString().endsWith(".xml")) {
        Cfg c;
        try { c = parse(p, folder); } catch (Exception e) { throw new RuntimeException(p + ": " + e.getMessage(), e); }
        layouts.computeIfAbsent(c.name, k -> new ArrayList<>()).add(c);
        if (c.data) dataCfgs.add(c);
        out.put(outRes.resolve(rel), c.data ? strip(c) : Files.readAllBytes(p));
      } else {
        out.put(outRes.resolve(rel), Files.readAllBytes(p));
      }
    }
    Path pkgDir = outJava.resolve(pkg.replace('.', '/'));
    SortedSet<String> brNames = new TreeSet<>();
    for (List<Cfg> cfgs : layouts.values()) cfgs.sort(Comparator.comparing(c -> c.folder)); // "layout" first
    for (List<Cfg> cfgs : layouts.values()) {
      Cfg first = cfgs.get(0);
      if (cfgs.stream().anyMatch(c -> c.data != first.data)) fail(first.name + ": data binding in some configurations only");
      if (cfgs.stream().anyMatch(c -> c.ignore)) continue;
      String cls = className(first.name);
      Map<String, Bound> fields = merge(cfgs);
      if (!first.data) { java(pkgDir.resolve(cls + ".java"), viewBinding(cfgs, cls, fields)); continue; }
      Map<String, String> vars = new LinkedHashMap<>();
      for (Cfg c : cfgs) vars.putAll(c.vars);
      brNames.addAll(vars.keySet());
      java(pkgDir.resolve(cls + ".java"), dataBinding(first, cls, fields, vars));
      for (Cfg c : cfgs) java(pkgDir.resolve(implName(c) + ".java"), dataBindingImpl(c, cls, fields, vars));
    }
    StringBuilder br = new StringBuilder(head(rPkg, "all data-binding layouts")).append("public class BR {\n  public static final int _all = 0;\n");
    int n = 0;
    for (String v : brNames) br.append("  public static final int ").append(v).append(" = ").append(++n).append(";\n");
    java(outJava.resolve(rPkg.replace('.', '/')).resolve("BR.java"), br.append("}\n").toString());
    java(outJava.resolve("androidx/databinding/DataBindingComponent.java"),
        head("androidx.databinding", "the app (no binding adapters need instances)") + "public interface DataBindingComponent {\n}\n");
    Path merged = outJava.resolve("androidx/databinding/DataBinderMapperImpl.java");
    if (!dataCfgs.isEmpty()) java(merged, head("androidx.databinding", "the app")
        + "public class DataBinderMapperImpl extends MergedDataBinderMapper {\n  DataBinderMapperImpl() {\n"
        + "    addMapper(new " + rPkg + ".DataBinderMapperImpl());\n  }\n}\n");
    // write what changed, then delete what this run no longer produces
    for (Map.Entry<Path, byte[]> e : out.entrySet()) {
      Path p = e.getKey();
      if (Files.isRegularFile(p) && Arrays.equals(Files.readAllBytes(p), e.getValue())) continue;
      Files.createDirectories(p.getParent());
      Files.write(p, e.getValue());
    }
    List<Path> stale = new ArrayList<>();
    for (Path dir : List.of(outRes, pkgDir)) {
      if (Files.isDirectory(dir)) try (Stream<Path> s = Files.walk(dir)) { s.filter(Files::isRegularFile).forEach(stale::add); }
    }
    stale.add(merged);
    for (Path p : stale) if (!out.containsKey(p)) Files.deleteIfExists(p);
  }

  // ---- reading layouts ----

  static Cfg parse(Path p, String folder) throws Exception {
    Cfg c = new Cfg();
    c.folder = folder;
    c.name = p.getFileName().toString().replaceFirst("\\.xml$", "");
    Element root = db.parse(p.toFile()).getDocumentElement();
    if (root.getTagName().equals("layout")) {
      c.data = true;
      c.layout = root;
      Map<String, String> imports = new HashMap<>();
      root = null;
      for (Element e : children(c.layout)) {
        if (!e.getTagName().equals("data")) {
          if (root != null) fail(p + ": <layout> must hold one view");
          root = e;
          continue;
        }
        for (Element d : children(e)) {
          String t = d.getAttribute("type");
          if (d.getTagName().equals("import")) {
            String alias = d.getAttribute("alias");
            imports.put(alias.isEmpty() ? t.substring(t.lastIndexOf('.') + 1) : alias, t);
          } else if (d.getTagName().equals("variable")) {
            c.vars.put(d.getAttribute("name"), t);
          }
        }
      }
      if (root == null) fail(p + ": <layout> holds no view");
      if (root.getTagName().equals("merge")) fail(p + ": <merge> in a data-binding layout is not supported");
      for (Map.Entry<String, String> v : c.vars.entrySet()) { // resolve imported simple names, also inside generics
        Matcher m = NAME.matcher(v.getValue());
        v.setValue(m.replaceAll(r -> Matcher.quoteReplacement(imports.getOrDefault(r.group(), r.group()))));
      }
    }
    c.ignore = !c.data && "true".equals(root.getAttributeNS(TOOLS, "viewBindingIgnore"));
    c.root = root;
    c.merge = root.getTagName().equals("merge");
    c.rootType = c.merge ? VIEW : viewType(root);
    c.rootTag = root.getAttributeNS(ANDROID, "tag");
    collect(c, root, true);
    return c;
  }

  static void collect(Cfg c, Element e, boolean isRoot) {
    String tag = e.getTagName(), id = e.getAttributeNS(ANDROID, "id");
    if (tag.equals("requestFocus") || tag.equals("tag")) return;
    Matcher m = ID.matcher(id);
    if (!tag.equals("merge") && m.matches()) {
      Bound b = new Bound();
      String name = m.group(2).replace('.', '_');
      b.field = camel(name, false);
      b.idRef = (m.group(1) != null ? "android.R" : R) + ".id." + name;
      b.root = isRoot;
      if (tag.equals("include")) b.include = e.getAttribute("layout").replaceFirst("^@layout/", "");
      else b.type = viewType(e);
      if (c.views.stream().noneMatch(x -> x.field.equals(b.field))) c.views.add(b);
    }
    if (!tag.equals("include")) for (Element ch : children(e)) collect(c, ch, false);
  }

  static String viewType(Element e) {
    String t = e.hasAttributeNS(TOOLS, "viewBindingType") ? e.getAttributeNS(TOOLS, "viewBindingType")
        : e.getTagName().equals("view") ? e.getAttribute("class").replace('$', '.') : e.getTagName();
    if (t.equals("fragment") || t.isEmpty()) return VIEW;
    if (t.contains(".")) return t;
    return switch (t) {
      case "View", "ViewGroup", "ViewStub", "TextureView", "SurfaceView" -> "android.view." + t;
      case "WebView" -> "android.webkit.WebView";
      default -> "android.widget." + t;
    };
  }

  /** Fields of a layout over all its configurations, resolving includes; a field missing somewhere is optional. */
  static Map<String, Bound> merge(List<Cfg> cfgs) {
    Map<String, Bound> fields = new LinkedHashMap<>();
    for (Cfg c : cfgs) {
      int index = 1;
      for (Bound b : c.views) {
        b.index = b.root ? 0 : index++;
        if (b.include != null) {
          List<Cfg> inc = layouts.get(b.include);
          if (inc == null || inc.stream().anyMatch(x -> x.ignore)) { b.type = VIEW; b.include = null; }
          else { b.type = pkg + "." + className(b.include); b.mergeInclude = inc.get(0).merge; }
        }
        if (c.data && b.type.equals("android.view.ViewStub")) b.type = "androidx.databinding.ViewStubProxy";
        Bound f = fields.get(b.field);
        if (f == null) {
          f = new Bound();
          f.field = b.field; f.idRef = b.idRef; f.type = b.type; f.include = b.include; f.root = b.root; f.mergeInclude = b.mergeInclude;
          fields.put(f.field, f);
        } else if (f.root != b.root || !Objects.equals(f.include, b.include)) {
          fail(c.name + ": id " + b.field + " is a root or an include in some configurations only");
        } else if (!f.type.equals(b.type)) {
          f.type = VIEW;
        }
      }
    }
    for (Bound f : fields.values()) f.optional = cfgs.stream().anyMatch(c -> find(c, f.field) == null);
    return fields;
  }

  static Bound find(Cfg c, String field) {
    return c.views.stream().filter(b -> b.field.equals(field)).findFirst().orElse(null);
  }

  /** The layout as aapt 1 reads it: <layout>, <data> and @{...} attributes dropped, root tagged. */
  static byte[] strip(Cfg c) throws Exception {
    Element v = c.root;
    dropExpressions(v);
    v.setAttributeNS(ANDROID, "android:tag", c.folder + "/" + c.name + "_0");
    NamedNodeMap at = c.layout.getAttributes();
    for (int i = 0; i < at.getLength(); i++) {
      Attr x = (Attr) at.item(i);
      if (XMLNS.equals(x.getNamespaceURI()) && !v.hasAttributeNS(XMLNS, x.getLocalName())) v.setAttributeNS(XMLNS, x.getName(), x.getValue());
    }
    Document d = db.newDocument();
    d.appendChild(d.importNode(v, true));
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    t.transform(new DOMSource(d), new StreamResult(bo));
    return bo.toByteArray();
  }

  static void dropExpressions(Element e) {
    NamedNodeMap at = e.getAttributes();
    for (int i = at.getLength() - 1; i >= 0; i--) {
      String val = at.item(i).getNodeValue().trim();
      if (val.startsWith("@{") || val.startsWith("@={")) e.removeAttributeNode((Attr) at.item(i));
    }
    for (Element ch : children(e)) dropExpressions(ch);
  }

  // ---- writing classes ----

  static String viewBinding(List<Cfg> cfgs, String cls, Map<String, Bound> fields) {
    Cfg first = cfgs.get(0);
    boolean merge = first.merge;
    String rootType = cfgs.stream().allMatch(c -> c.rootType.equals(first.rootType)) ? first.rootType : VIEW;
    String rv = fields.containsKey("rootView") ? "rootView_" : "rootView";
    StringBuilder s = new StringBuilder(head(pkg, from(cfgs)));
    s.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n")
        .append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n")
        .append("import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n\n")
        .append("public final class ").append(cls).append(" implements ViewBinding {\n")
        .append("  @NonNull\n  private final ").append(rootType).append(' ').append(rv).append(";\n");
    StringJoiner params = new StringJoiner(", ", "@NonNull " + rootType + " " + rv + (fields.isEmpty() ? "" : ", "), "");
    for (Bound f : fields.values()) {
      s.append("\n  ").append(nn(f)).append("\n  public final ").append(f.type).append(' ').append(f.field).append(";\n");
      params.add(nn(f) + " " + f.type + " " + f.field);
    }
    s.append("\n  private ").append(cls).append('(').append(params).append(") {\n    this.").append(rv).append(" = ").append(rv).append(";\n");
    for (Bound f : fields.values()) s.append("    this.").append(f.field).append(" = ").append(f.field).append(";\n");
    s.append("  }\n\n  @Override\n  @NonNull\n  public ").append(rootType).append(" getRoot() {\n    return ").append(rv).append(";\n  }\n\n");
    String layout = R + ".layout." + first.name;
    if (merge) {
      s.append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {\n")
          .append("    if (parent == null) {\n      throw new NullPointerException(\"parent\");\n    }\n")
          .append("    inflater.inflate(").append(layout).append(", parent);\n    return bind(parent);\n  }\n\n");
    } else {
      s.append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n")
          .append("    return inflate(inflater, null, false);\n  }\n\n")
          .append("  @NonNull\n  public static ").append(cls)
          .append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {\n")
          .append("    View root = inflater.inflate(").append(layout).append(", parent, false);\n")
          .append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n");
    }
    // bind: like AGP, a required view that is missing throws NullPointerException naming its id
    s.append("  @NonNull\n  public static ").append(cls).append(" bind(@NonNull View ").append(rv).append(") {\n");
    boolean anyRequired = fields.values().stream().anyMatch(f -> !f.optional && !f.root && !f.mergeInclude);
    String in = anyRequired ? "      " : "    ";
    if (anyRequired) s.append("    int id;\n    missingId: {\n");
    StringJoiner args = new StringJoiner(", ", "((" + rootType + ") " + rv + (fields.isEmpty() ? "" : ", "), "");
    for (Bound f : fields.values()) {
      String local = Set.of("id", "missingId", rv).contains(f.field) ? f.field + "_" : f.field;
      args.add(local);
      if (f.root) { s.append(in).append(f.type).append(' ').append(local).append(" = (").append(f.type).append(") ").append(rv).append(";\n"); continue; }
      if (f.mergeInclude) { s.append(in).append(f.type).append(' ').append(local).append(" = ").append(f.type).append(".bind(").append(rv).append(");\n"); continue; }
      String found = f.include != null ? local + "_view" : local;
      String find = "ViewBindings.findChildViewById(" + rv + ", " + (f.optional ? f.idRef : "id") + ");\n";
      if (!f.optional) s.append(in).append("id = ").append(f.idRef).append(";\n");
      s.append(in).append(f.include != null ? "View" : f.type).append(' ').append(found).append(" = ").append(find);
      if (!f.optional) s.append(in).append("if (").append(found).append(" == null) {\n").append(in).append("  break missingId;\n").append(in).append("}\n");
      if (f.include != null) s.append(in).append(f.type).append(' ').append(local).append(" = ")
          .append(f.optional ? found + " == null ? null : " : "").append(f.type).append(".bind(").append(found).append(");\n");
    }
    s.append(in).append("return new ").append(cls).append(args).append(");\n");
    if (anyRequired) s.append("    }\n    String missingId = ").append(rv).append(".getResources().getResourceName(id);\n")
        .append("    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n");
    return s.append("  }\n}\n").toString();
  }

  static String dataBinding(Cfg first, String cls, Map<String, Bound> fields, Map<String, String> vars) {
    String layout = R + ".layout." + first.name;
    StringBuilder s = new StringBuilder(head(pkg, first.name + " (data binding; the Impl classes hold the rest)"));
    s.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n")
        .append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n")
        .append("import androidx.databinding.DataBindingUtil;\nimport androidx.databinding.ViewDataBinding;\n\n")
        .append("public abstract class ").append(cls).append(" extends ViewDataBinding {\n");
    StringJoiner params = new StringJoiner(", ", "Object _bindingComponent, View _root, int _localFieldCount" + (fields.isEmpty() ? "" : ", "), "");
    for (Bound f : fields.values()) {
      s.append("  ").append(nn(f)).append("\n  public final ").append(f.type).append(' ').append(f.field).append(";\n\n");
      params.add(f.type + " " + f.field);
    }
    for (Map.Entry<String, String> v : vars.entrySet())
      s.append(nullable(v.getValue())).append("  protected ").append(v.getValue()).append(' ').append(member(v.getKey())).append(";\n\n");
    s.append("  protected ").append(cls).append('(').append(params).append(") {\n    super(_bindingComponent, _root, _localFieldCount);\n");
    for (Bound f : fields.values()) s.append("    this.").append(f.field).append(" = ").append(f.field).append(";\n");
    s.append("  }\n");
    for (Map.Entry<String, String> v : vars.entrySet()) {
      String cap = camel(v.getKey(), true);
      s.append("\n  public abstract void set").append(cap).append('(').append(param(v)).append(");\n\n")
          .append(nullable(v.getValue())).append("  public ").append(v.getValue()).append(" get").append(cap).append("() {\n    return ").append(member(v.getKey())).append(";\n  }\n");
    }
    s.append("\n  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n")
        .append("    return inflate(inflater, null, false);\n  }\n\n")
        .append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {\n")
        .append("    return ViewDataBinding.<").append(cls).append(">inflateInternal(inflater, ").append(layout)
        .append(", root, attachToRoot, DataBindingUtil.getDefaultComponent());\n  }\n\n")
        .append("  public static ").append(cls).append(" bind(@NonNull View view) {\n")
        .append("    return (").append(cls).append(") bind(DataBindingUtil.getDefaultComponent(), view, ").append(layout).append(");\n  }\n}\n");
    return s.toString();
  }

  static String dataBindingImpl(Cfg c, String cls, Map<String, Bound> fields, Map<String, String> vars) {
    String impl = implName(c);
    StringBuilder s = new StringBuilder(head(pkg, c.folder + "/" + c.name + ".xml (bindings are not executed: @{...} is dropped)"));
    s.append("import android.view.View;\nimport androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n")
        .append("import androidx.databinding.DataBindingComponent;\nimport ").append(rPkg).append(".BR;\n\n")
        .append("public class ").append(impl).append(" extends ").append(cls).append(" {\n")
        .append("  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();\n\n  static {\n");
    int count = 1;
    for (Bound b : c.views) {
      count = Math.max(count, b.index + 1);
      if (!b.root && !b.mergeInclude) s.append("    sViewsWithIds.put(").append(b.idRef).append(", ").append(b.index).append(");\n");
    }
    s.append("  }\n\n  private long mDirtyFlags = -1L;\n\n")
        .append("  public ").append(impl).append("(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {\n")
        .append("    this(bindingComponent, root, mapBindings(bindingComponent, root, ").append(count).append(", null, sViewsWithIds));\n  }\n\n")
        .append("  private ").append(impl).append("(DataBindingComponent bindingComponent, View root, Object[] bindings) {\n")
        .append("    super(bindingComponent, root, 0");
    StringBuilder after = new StringBuilder();
    for (Bound f : fields.values()) {
      Bound b = find(c, f.field);
      String v = "bindings[" + (b == null ? 0 : b.index) + "]";
      s.append(",\n        ");
      if (b == null) s.append("null");
      else if (b.mergeInclude) s.append(f.type).append(".bind(root)");
      else if (b.include != null) s.append(v).append(" == null ? null : ").append(f.type).append(".bind((View) ").append(v).append(')');
      else if (b.type.equals("androidx.databinding.ViewStubProxy")) s.append(v).append(" == null ? null : new androidx.databinding.ViewStubProxy((android.view.ViewStub) ").append(v).append(')');
      else s.append('(').append(f.type).append(") ").append(v);
      if (b == null) continue;
      if (b.type.equals("androidx.databinding.ViewStubProxy"))
        after.append("    if (this.").append(f.field).append(" != null) {\n      this.").append(f.field).append(".setContainingBinding(this);\n    }\n");
      if (b.include != null && layouts.get(b.include).get(0).data) after.append("    setContainedBinding(this.").append(f.field).append(");\n");
    }
    String tag = c.rootTag.startsWith("@{") || c.rootTag.startsWith("@={") || c.rootTag.isEmpty() ? "null"
        : c.rootTag.startsWith("@string/") ? "root.getResources().getString(" + R + ".string." + c.rootTag.substring(8) + ")"
        : '"' + c.rootTag.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    s.append(");\n").append(after).append("    root.setTag(").append(tag).append(");\n    setRootTag(root);\n    invalidateAll();\n  }\n\n")
        .append("  @Override\n  public void invalidateAll() {\n    synchronized (this) {\n      mDirtyFlags = -1L;\n    }\n    requestRebind();\n  }\n\n")
        .append("  @Override\n  public boolean hasPendingBindings() {\n    synchronized (this) {\n      return mDirtyFlags != 0;\n    }\n  }\n\n")
        .append("  @Override\n  public boolean setVariable(int variableId, @Nullable Object variable) {\n");
    for (Map.Entry<String, String> v : vars.entrySet())
      s.append("    if (BR.").append(v.getKey()).append(" == variableId) {\n      set").append(camel(v.getKey(), true))
          .append("((").append(v.getValue()).append(") variable);\n      return true;\n    }\n");
    s.append("    return false;\n  }\n");
    for (Map.Entry<String, String> v : vars.entrySet())
      s.append("\n  @Override\n  public void set").append(camel(v.getKey(), true)).append('(').append(param(v)).append(") {\n")
          .append("    this.").append(member(v.getKey())).append(" = ").append(v.getKey()).append(";\n    synchronized (this) {\n      mDirtyFlags |= 1L;\n    }\n")
          .append("    notifyPropertyChanged(BR.").append(v.getKey()).append(");\n    super.requestRebind();\n  }\n");
    s.append("\n  @Override\n  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {\n    return false;\n  }\n\n")
        .append("  @Override\n  protected void executeBindings() {\n    synchronized (this) {\n      mDirtyFlags = 0;\n    }\n  }\n}\n");
    return s.toString();
  }

  // ---- helpers ----

  static String head(String p, String from) {
    return "// Generated by build/ViewBindingGen.java from " + from + ". Do not edit.\npackage " + p + ";\n\n";
  }

  static String from(List<Cfg> cfgs) {
    return cfgs.stream().map(c -> c.folder + "/" + c.name + ".xml").collect(Collectors.joining(", "));
  }

  static String nn(Bound f) { return f.optional ? "@Nullable" : "@NonNull"; }

  /** "  @Nullable\n", or nothing for a primitive type. */
  static String nullable(String type) { return type.matches("boolean|byte|short|char|int|long|float|double") ? "" : "  @Nullable\n"; }

  static String param(Map.Entry<String, String> v) { return (nullable(v.getValue()).trim() + " " + v.getValue()).trim() + " " + v.getKey(); }

  static String member(String var) { return "m" + camel(var, true); }

  static String className(String layout) { return camel(layout, true) + "Binding"; }

  static String implName(Cfg c) { return className(c.name) + camel(c.folder.substring(6).replace('-', '_'), true) + "Impl"; }

  /** some_name -> someName (or SomeName). */
  static String camel(String s, boolean upper) {
    StringBuilder b = new StringBuilder();
    for (String part : s.split("_")) {
      if (part.isEmpty()) continue;
      b.append(b.length() == 0 && !upper ? Character.toLowerCase(part.charAt(0)) : Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    }
    return b.toString();
  }

  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
    return l;
  }

  static void java(Path p, String src) { out.put(p, src.getBytes(StandardCharsets.UTF_8)); }

  static void fail(String msg) { throw new IllegalStateException(msg); }
}
