/*
 * Checks that ExtensionLoader returns null for unknown names, registers an implementation without
 * an SpiMeta name under its class name, and reuses or recreates instances according to the scope
 * declared on the interface.
 */
package cn.valbetor.edsp.component.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ExtensionLoaderTest {

	@Spi
	public interface Shape {
	}

	@Spi(scope = Scope.PROTOTYPE)
	public interface Stamp {
	}

	@SpiMeta(name = "circle")
	public static class Circle implements Shape {
	}

	public static class Blob implements Shape {
	}

	@SpiMeta(name = "ink")
	public static class Ink implements Stamp {
	}

	@Test
	public void unknownNameGivesNullAndBlankMetaNameIsTheClassName() {
		ExtensionLoader<Shape> loader = ExtensionLoader.getExtensionLoader(Shape.class);
		assertNull(loader.getExtension("triangle"));
		// Blob has no SpiMeta, so its registered name is its binary class name, which joins the
		// enclosing class and Blob with a $.
		assertEquals(Blob.class, loader.getExtension(Blob.class.getName()).getClass());
	}

	@Test
	public void singletonScopeSharesOneInstanceAndPrototypeMakesANewOne() {
		ExtensionLoader<Shape> shapes = ExtensionLoader.getExtensionLoader(Shape.class);
		assertSame(shapes.getExtension("circle"), shapes.getExtension("circle"));
		ExtensionLoader<Stamp> stamps = ExtensionLoader.getExtensionLoader(Stamp.class);
		// Stamp declares PROTOTYPE, so each lookup runs the constructor again and returns a
		// distinct object.
		assertNotSame(stamps.getExtension("ink"), stamps.getExtension("ink"));
	}
}
