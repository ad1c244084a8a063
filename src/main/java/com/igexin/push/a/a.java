package com.igexin.push.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class a implements com.igexin.push.core.c.a
{
  /**
   * Shared instance, made on the first a() call and returned by each later one.
   */
  private static a instance;

  public static a a()
  {
    if (instance == null)
      instance = new a();
    return instance;
  }

  final void a(SQLiteDatabase database, int id)
  {
    database.delete("config", "id = ?", new String[] { String.valueOf(id) });
  }

  /**
   * Uses replace, so a row that clashes on a unique constraint is swapped out and the write does
   * not fail. The byte[] overload below differs only in storing a blob.
   */
  private void a(SQLiteDatabase database, int id, String value)
  {
    ContentValues values = new ContentValues();
    values.put("id", Integer.valueOf(id));
    values.put("value", value);
    database.replace("config", null, values);
  }

  private void a(SQLiteDatabase database, int id, byte[] value)
  {
    ContentValues values = new ContentValues();
    values.put("id", Integer.valueOf(id));
    values.put("value", value);
    database.replace("config", null, values);
  }

  /**
   * Interface callback that does no work here.
   */
  @Override
  public void a(SQLiteDatabase database)
  {
  }

  /**
   * The same pattern is used by d(), e() and f(): a new task built with this, with false then
   * true.
   */
  public void b()
  {
    com.igexin.a.a.b.d.c().a(new b(this), false, true);
  }

  @Override
  public void b(SQLiteDatabase database)
  {
    Cursor cursor = null;
    try
    {
      // Rows come in ascending id order. Ids that no case below handles are read and then ignored.
      cursor = database.rawQuery("select id, value from config order by id", null);
      if (cursor != null)
        while (cursor.moveToNext())
        {
          int id = cursor.getInt(0);
          String text = null;
          byte[] blob = null;
          // ids 20-22 are stored as encrypted blobs, the rest as text
          if ((id == 20) || (id == 21) || (id == 22))
            blob = cursor.getBlob(1);
          else
            text = cursor.getString(1);
          switch (id)
          {
          case 1:
            // Ids 1 to 3 turn the text "null", which c writes for a null field, back into null. A
            // stored "5" gives Integer 5, while "null" clears k.e.
            k.e = text.equals("null") ? null : Integer.valueOf(text);
            break;
          case 2:
            k.f = text.equals("null") ? null : Integer.valueOf(text);
            break;
          case 3:
            k.g = text.equals("null") ? null : Long.valueOf(text);
            break;
          case 15:
            // From here on, "null" leaves the field as it was. Boolean.valueOf gives true only for
            // "true" in any letter case.
            if (!(text.equals("null")))
            {
              k.h = text.equals("null") ? null : Integer.valueOf(text);
            }
            break;
          case 16:
            if (!(text.equals("null")))
            {
              k.i = text.equals("null") ? null : Integer.valueOf(text);
            }
            break;
          case 4:
            if (!(text.equals("null")))
              k.j = Boolean.valueOf(text);
            break;
          case 5:
            if (!(text.equals("null")))
              k.k = Boolean.valueOf(text);
            break;
          case 6:
            if (!(text.equals("null")))
              k.l = Boolean.valueOf(text);
            break;
          case 7:
            if (!(text.equals("null")))
              k.m = Boolean.valueOf(text);
            break;
          case 8:
            if (!(text.equals("null")))
              k.n = Boolean.valueOf(text);
            break;
          case 9:
            if (!(text.equals("null")))
              k.o = Boolean.valueOf(text);
            break;
          case 10:
            if (!(text.equals("null")))
              k.r = Boolean.valueOf(text);
            break;
          case 11:
            if (!(text.equals("null")))
              k.s = Boolean.valueOf(text);
            break;
          case 12:
            if (!(text.equals("null")))
              k.t = Long.valueOf(text);
            break;
          case 17:
            if (!(text.equals("null")))
              k.u = Boolean.valueOf(text);
            break;
          case 18:
            if (!(text.equals("null")))
              k.v = Boolean.valueOf(text);
            break;
          case 19:
            if (!(text.equals("null")))
              k.w = Boolean.valueOf(text);
            break;
          case 20:
            if (blob != null)
            {
              // The bytes returned with g.D become a String in the platform default charset and
              // are parsed as JSON for f.a().a. Any exception ends the loop, so later rows are not
              // applied.
              String json = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
              if (json != null)
                k.x = com.igexin.push.core.a.f.a().a(new JSONObject(json));
            }
            break;
          case 21:
            if (blob != null)
              k.y = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
            break;
          case 22:
            if (blob != null)
              k.z = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
            break;
          case 13:
            if (!(text.equals("null")))
              k.p = Boolean.valueOf(text);
            break;
          case 14:
            if (!(text.equals("null")))
              k.q = Boolean.valueOf(text);
            break;
          case 23:
            if (!(text.equals("null")))
              k.A = Boolean.valueOf(text);
            break;
          }
        }
    }
    catch (Exception exception)
    {
      // a failed read still goes on to the version check below
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    // The literal is the receiver here, so a null g.P also counts as different.
    if (!"2.4.0.0".equals(com.igexin.push.core.g.P))
    {
      if (k.x != null)
      {
        if (k.x.b().size() > 0)
        {
          // Files are deleted before k.x is cleared because their names come from its entries.
          // Each is c() of a bean.e joined under g.ag: "dir" and "n" give "dir/n".
          Iterator iterator = k.x.b().keySet().iterator();
          while (iterator.hasNext())
          {
            String fileName = ((com.igexin.push.core.bean.e)k.x.b().get(iterator.next())).c();
            String path = com.igexin.push.core.g.ag + "/" + fileName;
            File file = new File(path);
            if (file.exists())
              file.delete();
          }
        }
        k.x = null;
        h();
      }
      // Runs whenever g.P differed, whether or not k.x was set.
      com.igexin.push.core.c.f.a().b("2.4.0.0");
      com.igexin.push.core.c.f.a().f(0L);
    }
  }

  public void c()
  {
    com.igexin.a.a.b.d.c().a(new c(this), false, true);
  }

  /**
   * Writes ids 1 to 19 as text; ids 20 to 23 are not written here.
   */
  @Override
  public void c(SQLiteDatabase database)
  {
    // String.valueOf turns a null into "null" and Boolean TRUE into "true", which
    // b(SQLiteDatabase) parses back under the same id.
    a(database, 1, String.valueOf(k.e));
    a(database, 2, String.valueOf(k.f));
    a(database, 3, String.valueOf(k.g));
    a(database, 4, String.valueOf(k.j));
    a(database, 5, String.valueOf(k.k));
    a(database, 6, String.valueOf(k.l));
    a(database, 7, String.valueOf(k.m));
    a(database, 8, String.valueOf(k.n));
    a(database, 9, String.valueOf(k.o));
    a(database, 10, String.valueOf(k.r));
    a(database, 11, String.valueOf(k.s));
    a(database, 12, String.valueOf(k.t));
    a(database, 13, String.valueOf(k.p));
    a(database, 14, String.valueOf(k.q));
    a(database, 15, String.valueOf(k.h));
    a(database, 16, String.valueOf(k.i));
    a(database, 17, String.valueOf(k.u));
    a(database, 18, String.valueOf(k.v));
    a(database, 19, String.valueOf(k.w));
  }

  public void d()
  {
    com.igexin.a.a.b.d.c().a(new d(this), false, true);
  }

  public void e()
  {
    com.igexin.a.a.b.d.c().a(new e(this), false, true);
  }

  public void f()
  {
    com.igexin.a.a.b.d.c().a(new f(this), false, true);
  }

  /**
   * g() and h() pass true then false, the reverse of b() to f().
   */
  public void g()
  {
    com.igexin.a.a.b.d.c().a(new g(this), true, false);
  }

  public void h()
  {
    com.igexin.a.a.b.d.c().a(new h(this), true, false);
  }
}
