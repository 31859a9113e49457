package cn.valbetor.edsp.component.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ExtensionLoaderTest {

	@Spi
	public interface Shape {
	}

	@Spi(scope = Scope.PROTOTYPE)
	public interface Stamp {
	}

	@SpiMeta(name = "square")
	@Activation(sequence = 5, key = { "flat" })
	public static class Square implements Shape {
	}

	@SpiMeta(name = "circle")
	@Activation(sequence = 1)
	public static class Circle implements Shape {
	}

	@SpiMeta(name = "cube")
	@Activation(sequence = 5, key = { "flat", "solid" })
	public static class Cube implements Shape {
	}

	public static class Blob implements Shape {
	}

	@SpiMeta(name = "ink")
	public static class Ink implements Stamp {
	}

	private static List<String> names(List<Shape> shapes) {
		return shapes.stream().map(s -> s.getClass().getSimpleName()).collect(Collectors.toList());
	}

	@Test
	public void unknownNameGivesNullAndBlankMetaNameIsTheClassName() {
		ExtensionLoader<Shape> loader = ExtensionLoader.getExtensionLoader(Shape.class);
		assertNull(loader.getExtension("triangle"));
		assertEquals(Blob.class, loader.getExtension(Blob.class.getName()).getClass());
	}

	@Test
	public void singletonScopeSharesOneInstanceAndPrototypeMakesANewOne() {
		ExtensionLoader<Shape> shapes = ExtensionLoader.getExtensionLoader(Shape.class);
		assertSame(shapes.getExtension("circle"), shapes.getExtension("circle"));
		ExtensionLoader<Stamp> stamps = ExtensionLoader.getExtensionLoader(Stamp.class);
		assertNotSame(stamps.getExtension("ink"), stamps.getExtension("ink"));
	}

	@Test
	public void extensionsAreFilteredByKeyAndSortedBySequenceWithStableTies() {
		ExtensionLoader<Shape> loader = ExtensionLoader.getExtensionLoader(Shape.class);
		assertEquals(List.of("Circle", "Square", "Cube", "Blob"), names(loader.getExtensions(null)));
		assertEquals(List.of("Circle", "Square", "Cube", "Blob"), names(loader.getExtensions("")));
		assertEquals(List.of("Square", "Cube"), names(loader.getExtensions("flat")));
		assertEquals(List.of("Cube"), names(loader.getExtensions("solid")));
	}
}
