package br.com.daltafen.copiloto.mobile.Map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * MapView version of the fragment's logic. In this version, stored-trip markers are optional and
 * the camera centres on the first point instead of fitting bounds.
 */
public class CopilotoCustomMapView extends MapView {

    private static final float DEFAULT_ZOOM = 15.0f;
    private Boolean cameraSet = false;
    private Marker lastMarker;
    private Polyline routeLine;

    public CopilotoCustomMapView(Context context) {
        super(context);
    }

    public CopilotoCustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same rule as the fragment: the marker moves to the newest point and the route line
     * accumulates every point. Example: A, B, C gives line A-B-C with one marker on C.
     */
    public void updateMap(Position position) {
        final LatLng latLng = new LatLng(position.latitude, position.longitude);

        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);

        // The marker and line are replaced when the map runs the update, so updates queued
        // before the map is ready each see the marker and line of the one before.
        this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Limpa marker atual, criando em seguida um novo marker
                if (lastMarker != null) {
                    lastMarker.remove();
                }
                lastMarker = googleMap.addMarker(markerOptions);
            }
        });

        final PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.color(Color.BLUE);
        lineOptions.width(10.0f);

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (routeLine != null) {
                    // Regenera uma nova Polyline compreendendo a anterior e a nova posição
                    lineOptions.addAll(routeLine.getPoints());
                    routeLine.remove();
                }

                // Adiciona a nova posição à linha de percurso
                lineOptions.add(latLng);
                routeLine = googleMap.addPolyline(lineOptions);
            }
        });

        // Apenas se a câmera nunca tiver sido definida o zoom da visão será aplicado
        if (cameraSet == false) {
            // Flipped before the callback runs, so only the first update applies DEFAULT_ZOOM.
            // Later updates only pan.
            cameraSet = true;

            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
                }
            });
        }
        else {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            });
        }

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.getUiSettings().setZoomControlsEnabled(false);
            }
        });
    }

    public void loadDataIntoMap() {
        // Defaults to showing both the start and end markers.
        loadDataIntoMap(true, true);
    }

    public void loadDataIntoMap(Boolean showStartPosition, Boolean showEndPosition) {
        // Recupera a instância da Fachada de Viagens
        TravelFacade travelFacade = TravelFacade.getInstance(getContext());

        // Carrega mapa com a viagem atual, se houver uma
        if (travelFacade.getCurrentTravel() != null) {
            loadDataIntoMap(travelFacade.getCurrentTravel(), showStartPosition, showEndPosition);
        }
    }

    public void loadDataIntoMap(Travel travel) {
        loadDataIntoMap(travel, true, true);
    }

    public void loadDataIntoMap(Travel travel, Boolean showStartPosition, Boolean showEndPosition) {
        // Recupera a instância da Fachada de Viagens
        TravelFacade travelFacade = TravelFacade.getInstance(getContext());

        // Busca registros do banco de dados referentes à viagem
        List<Position> positions = travelFacade.listTravelPositions(travel);

        // Faz o carregamento normal utilizando a listagem
        loadDataIntoMap(positions, showStartPosition, showEndPosition);
    }

    public void loadDataIntoMap(List<Position> positions) {
        loadDataIntoMap(positions, true, true);
    }

    /**
     * A null or empty list only turns off the zoom controls. Otherwise the route always uses every
     * point, and the flags only control the two markers.
     */
    public void loadDataIntoMap(List<Position> positions, Boolean showStartPosition, Boolean showEndPosition) {
        // Desativa os controles de zoom do mapa
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.getUiSettings().setZoomControlsEnabled(false);
            }
        });
        // Verifica se existem pontos marcados para serem carregados e se existem pelo menos um ponto
        if (positions != null && positions.size() != 0) {

            if (showStartPosition) {
                // Recupera o primeiro ponto da listagem
                Position startPosition = positions.get(0);

                // Cria um marcador
                final MarkerOptions startMakerOptions = new MarkerOptions();
                // Altera a posição do marcador em graus decimais
                startMakerOptions.position(new com.google.android.gms.maps.model.LatLng(startPosition.latitude, startPosition.longitude));
                // Adiciona o marcador no mapa
                getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.addMarker(startMakerOptions);
                    }
                });
            }

            if (showEndPosition) {
                // Recupera o último ponto da listagem
                Position endPosition = positions.get(positions.size() - 1);

                // Cria um marcador
                final MarkerOptions endMakerOptions = new MarkerOptions();
                // Altera a posição do marcador em graus decimais
                endMakerOptions.position(new com.google.android.gms.maps.model.LatLng(endPosition.latitude, endPosition.longitude));
                // Adiciona o marcador no mapa
                getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.addMarker(endMakerOptions);
                    }
                });
            }

            // Instancia uma nova configuração para linha de percurso
            final PolylineOptions routeOptions = new PolylineOptions();
            // Redefine sua cor para azul
            routeOptions.color(Color.BLUE);

            // Percorre a lista de Posições
            for (Position position : positions) {
                // Adiciona a nova posição ao fim da Polyline
                routeOptions.add(new com.google.android.gms.maps.model.LatLng(position.latitude, position.longitude));
            }

            // Adiciona a Polyline ao mapa
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.addPolyline(routeOptions);
                }
            });

            // Read from the list directly because startPosition exists only when showStartPosition
            // is true. The camera goes to the first point even when its marker is hidden.
            final LatLng startPositionLatLng = new LatLng(positions.get(0).latitude, positions.get(0).longitude);
            // Centraliza a visão do mapa no ponto inicial
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startPositionLatLng, DEFAULT_ZOOM));
                }
            });
        }
    }
}
